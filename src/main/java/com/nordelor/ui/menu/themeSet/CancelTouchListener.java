/*
 * Swaps the cancel button between its pressed and normal backgrounds. On release, it toggles the
 * theme grid's download and closes the popup.
 */
package com.nordelor.ui.menu.themeSet;

import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class CancelTouchListener implements View.OnTouchListener {
	final ThemeMenuPopup outer;

	CancelTouchListener(ThemeMenuPopup outer)
	{
		this.outer = outer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setBackgroundResource(R.drawable.theme_canceldl_sel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.theme_canceldl_n);
			outer.gridView.toggleDownload();
			outer.dismiss();
		}
		
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
	
}
