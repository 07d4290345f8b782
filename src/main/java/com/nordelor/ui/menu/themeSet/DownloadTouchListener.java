/*
 * Handles press and release on the download button the same way the cancel listener does. On
 * release, the download is toggled only when external storage is mounted, and the popup closes
 * either way.
 */
package com.nordelor.ui.menu.themeSet;

import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class DownloadTouchListener implements View.OnTouchListener {
	final ThemeMenuPopup outer;

	DownloadTouchListener(ThemeMenuPopup outer)
	{
		this.outer = outer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setBackgroundResource(R.drawable.theme_download_sel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.theme_download_n);
			// checkSdCard shows its own toast when storage is missing, so this branch only closes
			// the popup.
			if (!outer.checkSdCard())
			{
				outer.dismiss();
			} else
			{
				outer.gridView.toggleDownload();
				outer.dismiss();
			}
		}

		return false;
	}

}
