package com.nordelor.cbbook;

import android.view.View;

/**
 * Click listener that forwards every click to the browser's toggleSelectAll and ignores the
 * clicked view.
 */
class ClearClickListener implements View.OnClickListener {
	final DirBrowser browser;

	ClearClickListener(DirBrowser browser) {
		this.browser=browser;
	}

	public void onClick(View v) {
		browser.toggleSelectAll();
	}
}
