/*
 * Screen-off level panel: on inflation it skins its divider lines and icon, colors its labels, and
 * puts its M_ProgressBar into four-level mode with marks. It then sets the shared Tip_Set.mode to
 * 0 and places the bar at the stored screenOffMode level. Release on the bar therefore takes its
 * snapping branch and writes screenOffMode back.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public class Tip_BackLight extends RelativeLayout{
	M_ProgressBar progressBar = null;
	public Tip_BackLight(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	@Override
	protected void onFinishInflate() {
		ImageView leftLineImageView = (ImageView)findViewById(R.id.leftLine);
		leftLineImageView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line", R.drawable.menu_divide_line));
		ImageView rightLineImageView = (ImageView)findViewById(R.id.rightLine);
		rightLineImageView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line", R.drawable.menu_divide_line));		
		
		ImageView icon = (ImageView)findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getCurrentBitmapDrawable(getContext(), "backlight_icon", R.drawable.backlight_icon));
		TextView textview = (TextView)findViewById(R.id.text);
		textview.setTextColor(ColorPalette.menuReadTextColor);

		((TextView)findViewById(R.id.marktext01)).setTextColor(ColorPalette.menuReadBlmarkTextColor);
		((TextView)findViewById(R.id.marktext02)).setTextColor(ColorPalette.menuReadBlmarkTextColor);
		((TextView)findViewById(R.id.marktext03)).setTextColor(ColorPalette.menuReadBlmarkTextColor);
		((TextView)findViewById(R.id.marktext04)).setTextColor(ColorPalette.menuReadBlmarkTextColor);
		progressBar = (M_ProgressBar) this.findViewById(R.id.backlight);
		progressBar.setMode(1);
		// Tip_Set.mode is static and read by every M_ProgressBar on touch, so the panel that set
		// it last decides what a drag does.
		Tip_Set.mode = 0;
		// Level 0..3 becomes progress 0, 3333, 6666 or 10000; the cursor follows at the bar's
		// first layout.
		progressBar.restoreProgress(ReaderSettings.screenOffMode);
	}

	
}
