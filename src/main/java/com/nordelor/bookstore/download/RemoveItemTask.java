/*
 * Removes one item from the adapter's list and redraws; onFileAdded posts it to the UI thread.
 */
package com.nordelor.bookstore.download;

class RemoveItemTask implements Runnable {
	private final DownloadItem item;
	final DownloadingAdapter adapter;

	RemoveItemTask(DownloadingAdapter adapter, DownloadItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void run() {
		adapter.items.remove(this.item);
		this.adapter.notifyDataSetChanged();
	}
}
