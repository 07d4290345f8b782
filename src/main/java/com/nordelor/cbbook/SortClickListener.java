/*
 * Click listener that calls the browser's startImport on each click.
 */
package com.nordelor.cbbook;

import android.view.View;

class SortClickListener implements View.OnClickListener {
	final DirBrowser browser;

	SortClickListener(DirBrowser browser) {
		this.browser=browser;
	}

	public void onClick(View v) {
		browser.startImport();
	}
}
