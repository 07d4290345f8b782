/*
 * Gives each install a lasting numeric ID: the first call finds only the default value in
 * preferences, builds a number from uptime plus a random long, saves it under "random_device_id",
 * and later calls return the saved string.
 */
package com.nordelor.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Random;

class DeviceIdProvider {
	private final String deviceIdKey = "random_device_id";
	private final String defaultId = "0000000000000000";
	private final String prefsName = "randomdeviceid";

	public String getDeviceId(Context context) {
		String deviceId = loadDeviceId(context);
		// A stored value equal to the sixteen-zero default means no ID has been saved yet.
		if (deviceId != null && deviceId.equals(defaultId)) {
			// use boot time millis
			long deviceIdLong = SystemClock.elapsedRealtime();
			try {
				// add a random number
				Random random = new Random();
				deviceIdLong += Math.abs(random.nextLong());
				saveDeviceId(context, deviceIdLong);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The new ID is returned even if saving threw, in which case the next call generates a
			// different one.
			deviceId = String.valueOf(deviceIdLong);
		}
		return deviceId;
	}

	private void saveDeviceId(Context context, long deviceId) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String deviceIdString = String.valueOf(deviceId);
		prefs.edit().putString(deviceIdKey, deviceIdString).commit();
	}
	
	private String loadDeviceId(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getString(deviceIdKey, defaultId);
	}

}
