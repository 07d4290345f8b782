/*
 * WebView built with an attribute set that creates its own page and chrome clients in the
 * constructor and applies a fixed set of settings. initSettings enables JavaScript, file access,
 * zoom with built-in controls and the app cache. It also sets the default cache mode, normal text
 * size and light touch, then attaches both clients.
 */
package com.nordelor.bookstore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewExt extends WebView {
	
	private WebViewClient webClient;
	private WebChromeClient chromeClient;

	public WebViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		webClient = new ExtWebViewClient(this);
		chromeClient = new JsDialogChromeClient(this);
        initSettings();
	}
	
	private void initSettings(){
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setSupportZoom(true);
		this.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		this.getSettings().setLightTouchEnabled(true);
		setWebViewClient(webClient);
		setWebChromeClient(chromeClient);
	}
}
