/*
 * Handles the delete dialog's negative button by cancelling the dialog, so the item and its
 * download stay as they are.
 */
package com.nordelor.bookstore.download;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final DownloadingAdapter adapter;

	DialogCancelListener(DownloadingAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
