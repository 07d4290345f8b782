/*
 * Creates an HttpURLConnection for a URL string without connecting it, choosing the route from the
 * active network. A network whose type name is "WIFI" gets a direct connection. Any other network
 * goes through the system HTTP proxy from android.net.Proxy when a default host is set, and
 * connects directly otherwise. Any exception is printed and null is returned.
 */
package com.nordelor.ireader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class HttpConnector {

	public static HttpURLConnection openConnection2(Context context, String path) {
		HttpURLConnection conn = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, net is null and the choice falls through to the proxy check.
			NetworkInfo net = cm.getActiveNetworkInfo();
			if (net != null
					&& "WIFI".equals(net.getTypeName())) {
				conn = (HttpURLConnection) new URL(path).openConnection();
			} else if (Proxy.getDefaultHost() != null) {
				// off WiFi, go through the system proxy when one is set
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(Proxy.getDefaultHost(), Proxy
								.getDefaultPort()));
				conn = (HttpURLConnection) new URL(path).openConnection(proxy);
			} else {
				conn = (HttpURLConnection) new URL(path).openConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

}
