/*
 * Handles the OK button of the delete dialog: it deletes the item's download in DownloadManager by
 * URL, removes the item from the adapter's list, then redraws.
 */
package com.nordelor.bookstore.download;

import android.content.DialogInterface;

class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
	final DownloadingAdapter adapter;
	private final DownloadItem item;

	DeleteConfirmListener2(DownloadingAdapter adapter, DownloadItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		DownloadManager.getInstance().deleteTask(this.item.getUrl());
		adapter.items.remove(this.item);
		this.adapter.notifyDataSetChanged();
	}
}
