/*
 * Stand-in for the Baidu Mobads SDK banner listener (com.baidu.mobads.AdViewListener): the
 * callbacks the banner makes when an ad is ready, shown, or could not be loaded.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdReady(AdView adView);

	void onAdShow(JSONObject info);

	void onAdFailed(String reason);
}
