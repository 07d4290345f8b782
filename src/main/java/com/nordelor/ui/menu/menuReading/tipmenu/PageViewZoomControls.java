/*
 * A LinearLayout whose onTouchEvent always returns false, so it never consumes touches itself.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PageViewZoomControls extends LinearLayout {

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		return false;
	}

	protected PageViewZoomControls() {
		super(null);
	}

}
