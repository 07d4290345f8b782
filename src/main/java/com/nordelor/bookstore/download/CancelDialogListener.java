/*
 * Negative button of the pause confirmation built in DownloadListAdapter: it only cancels the
 * dialog and leaves the item's state untouched.
 */
package com.nordelor.bookstore.download;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final DownloadListAdapter adapter;

    CancelDialogListener(DownloadListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
