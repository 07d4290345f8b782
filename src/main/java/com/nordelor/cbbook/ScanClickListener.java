/*
 * Click listener that calls the browser's maybeEnterSelectMode each time the view is clicked.
 */
package com.nordelor.cbbook;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
	final DirBrowser browser;

	ScanClickListener(DirBrowser browser) {
		this.browser=browser;
	}

	public void onClick(View v) {
		browser.maybeEnterSelectMode();
	}
}
