/*
 * On message 291 it refreshes progress and redraws, then posts 291 again after 1000 ms on the
 * adapter's current refreshHandler, which need not be this handler.
 */
package com.nordelor.bookstore.download;

import android.os.Handler;
import android.os.Message;

class InitialRefreshHandler extends Handler {
	final DownloadingAdapter adapter;

	InitialRefreshHandler(DownloadingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 291) {
			adapter.refreshProgress();
			adapter.notifyDataSetChanged();
			if (null != adapter.refreshHandler) {
				adapter.refreshHandler.sendEmptyMessageDelayed(291,
						1000);
			}
		}
	}
}
