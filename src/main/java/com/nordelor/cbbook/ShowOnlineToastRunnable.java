/*
 * Runnable that shows a long toast with the activity as context; run it on the UI thread, because
 * Toast needs a looper thread.
 */
package com.nordelor.cbbook;

import android.widget.Toast;

//提示点击在线书城
class ShowOnlineToastRunnable implements Runnable {
	ShowOnlineToastRunnable(MyBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(activity, "点击在线书城，查看更多图书",
				Toast.LENGTH_LONG);
		toast.show();
	}

	final MyBookActivity activity;
}
