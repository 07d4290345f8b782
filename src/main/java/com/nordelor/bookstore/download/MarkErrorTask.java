/*
 * Marks one item as failed (state 3, drawn with the error icon) and redraws; it is posted to the
 * UI thread.
 */
package com.nordelor.bookstore.download;

class MarkErrorTask implements Runnable {
	private final DownloadItem item;
	final DownloadingAdapter adapter;

	MarkErrorTask(DownloadingAdapter adapter, DownloadItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void run() {
		this.item.setState(3);
		this.adapter.notifyDataSetChanged();
	}
}
