/*
 * Stand-in for the crash reporter's entry point (ACRA, in the obfuscated build the app was made
 * with: new org.acra.a().a(application)). It installs an uncaught-exception handler that prints
 * the crash and hands it on to the handler that was there before; nothing is sent anywhere.
 */
package org.acra;

import android.app.Application;
import android.util.Log;

public class a {
	public void a(final Application application) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("crash", application.getPackageName() + " crashed in " + thread.getName(), ex);
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}
}
