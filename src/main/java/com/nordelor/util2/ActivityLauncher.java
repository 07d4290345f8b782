package com.nordelor.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.menu.MenuActions;

/**
 * Static helpers to start activities and to ask about the device.
 */
public class ActivityLauncher {

	/** Starts cls with the extras (may be null); a context that is not an activity gets a new task. */
	public static void launch(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null)
			intent.putExtras(extras);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Tablets: the smallest screen side is at least 600 dp. */
	public static boolean isTablet() {
		Configuration config = Resources.getSystem().getConfiguration();
		return config.smallestScreenWidthDp >= 600;
	}

	/** True when the developer option "force GPU rendering" is on. */
	public static boolean isHardwareAccelSupported() {
		try {
			Class<?> props = Class.forName("android.os.SystemProperties");
			Object value = props.getMethod("get", String.class, String.class)
					.invoke(null, "persist.sys.ui.hw", "false");
			return "true".equals(value) || "1".equals(value);
		} catch (Exception e) {
			return false;
		}
	}

	/** Searches the market for the other apps of this publisher, by the app's name. */
	public static void openMoreApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=" + Uri.encode(context.getString(R.string.app_name))));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** The feedback e-mail of the options menu. */
	public static void sendFeedback(Activity activity) {
		MenuActions.sendFeedbackEmail(activity, null, "", true);
	}

	/** Opens the developer settings, where the user turns "force GPU rendering" off. */
	public static void exitApp(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
