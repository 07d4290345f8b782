/*
 * Handles the cancel button of the delete dialog built in DownloadedListAdapter.onClick by
 * cancelling the dialog, leaving the record and file untouched.
 */
package com.nordelor.bookstore.download;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DownloadedListAdapter adapter;

    CancelDeleteListener(DownloadedListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
