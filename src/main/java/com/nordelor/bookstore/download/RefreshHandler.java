/*
 * Drives the adapter's refresh loop: on message 291 it recomputes progress, redraws the list and
 * posts the same message again one second later while refreshHandler is set.
 */
package com.nordelor.bookstore.download;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final DownloadingAdapter adapter;

	RefreshHandler(DownloadingAdapter adapter) {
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
