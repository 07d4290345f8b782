/*
 * Passes a WebView's JavaScript alert, confirm and prompt callbacks straight to WebChromeClient's
 * default handling and returns its results unchanged. host keeps the WebViewExt given at
 * construction, but none of the overridden methods read it.
 */
package com.nordelor.bookstore.ui;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsDialogChromeClient extends WebChromeClient {
	final WebViewExt host;

	JsDialogChromeClient(WebViewExt host) {
		this.host = host;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

}
