package com.nordelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * Type of the active network, coded as update.TaskQueue.networkType and
 * net.RequestManager.getNetworkType code it: -1 none, 0 mobile direct, 1 mobile through the
 * carrier's WAP proxy, 2 Wi-Fi.
 */
public class NetworkState {

	public static int type = 0;

	/**
	 * Reads the active network into type and returns it. Only a carrier (APN) proxy counts as
	 * the WAP proxy; the JVM's http.proxyHost applies to direct connections anyway.
	 */
	public static int refresh(Context context) {
		int t = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && (info.getState() == NetworkInfo.State.CONNECTING
				|| info.getState() == NetworkInfo.State.CONNECTED)) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				t = 2;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				t = carrierProxy(context) != null ? 1 : 0;
			}
		}
		type = t;
		return t;
	}

	private static String carrierProxy(Context context) {
		try {
			return Proxy.getHost(context);
		} catch (RuntimeException e) {
			// no proxy information on this system
			return null;
		}
	}
}
