package com.nordelor.ui.page;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

/**
 * Listener of the reader's ad banner: when an ad is ready or shown, the banner and its close icon
 * are made visible on the UI thread.
 */
class AdListener implements AdViewListener {
	final AdContainer container;

	AdListener(AdContainer container) {
		this.container = container;
	}

	@Override
	public void onAdReady(AdView adView) {
		container.showCloseIcon();
		container.post(new ShowViewsRunnable(this));
	}

	@Override
	public void onAdShow(JSONObject info) {
		container.showCloseIcon();
		container.post(new ShowViewsRunnable(this));
	}

	@Override
	public void onAdFailed(String reason) {
		android.util.Log.w("AdListener", "no ad: " + reason);
	}
}
