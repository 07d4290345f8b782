package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the reading-menu panels that drive an M_ProgressBar (progress, light, font size). The
 * panels are inflated as layout roots. mode is static and tells every M_ProgressBar what a drag
 * changes: 0 brightness or backlight, 1 font size, 2 reading position. Each panel sets it when it is
 * built, so it holds for the one panel on screen.
 */
public class Tip_Set extends RelativeLayout {
	public static int mode = 0;

	public Tip_Set(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
