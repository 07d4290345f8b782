/*
 * Click listener that forwards each click, with its view, to the browser's backToBoocase method.
 */
package com.nordelor.cbbook;

import android.view.View;

class BackToBookcaseListener implements View.OnClickListener {
	final DirBrowser browser;

	BackToBookcaseListener(DirBrowser browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		browser.backToBoocase(v);
	}
}
