/*
 * Stand-in for the Baidu Mobads SDK banner view (com.baidu.mobads.AdView). The real SDK is a
 * vendor jar that is not available here; this plain view serves no ads. Once attached to a window
 * it tells its listener that no ad could be loaded, so the app runs without the ad service.
 */
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private static String appSid;
	private static String appSec;

	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	/** The application id given to the ad service. */
	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	/** The application secret given to the ad service. */
	public static void setAppSec(Context context, String sec) {
		appSec = sec;
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null)
			listener.onAdFailed("no ad service (stand-in), app id " + appSid);
	}
}
