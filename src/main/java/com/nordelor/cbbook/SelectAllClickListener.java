/*
 * Click listener that calls the browser's exitSelectMode on every click, whatever the view.
 */
package com.nordelor.cbbook;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
	final DirBrowser browser;

	SelectAllClickListener(DirBrowser browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		browser.exitSelectMode();
	}
}
