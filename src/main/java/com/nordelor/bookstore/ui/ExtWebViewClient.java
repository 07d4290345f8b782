package com.nordelor.bookstore.ui;

import android.webkit.WebViewClient;

/**
 * Page client of WebViewExt. Like JsDialogChromeClient it keeps the default handling, so links
 * load inside the same view.
 */
class ExtWebViewClient extends WebViewClient {
	final WebViewExt host;

	ExtWebViewClient(WebViewExt host) {
		this.host = host;
	}
}
