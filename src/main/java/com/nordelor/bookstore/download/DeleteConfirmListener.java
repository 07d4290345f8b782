/*
 * Handles the confirm button of the delete dialog built in DownloadedListAdapter.onClick. It
 * deletes the item's download record and, when the dialog's checkbox is ticked, passes the file
 * path to BookstoreHelper.openLocalBook. It then drops the item from the adapter's list and
 * refreshes the view.
 */
package com.nordelor.bookstore.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.nordelor.bookstore.BookstoreHelper;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadedListAdapter adapter;
    private final DownloadItem item;
    private final CheckBox box;

    DeleteConfirmListener(DownloadedListAdapter adapter, DownloadItem item, CheckBox box) {
        this.adapter = adapter;
        this.item = item;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.getInstance().deleteRecord(this.item.getUrl());
        if (this.box.isChecked()) {
            BookstoreHelper.openLocalBook(this.item.getFileUrl());
        }

        // The record is already gone, so removing the item from the adapter's own list keeps the
        // shown rows in step with the database.
        this.adapter.items.remove(this.item);
        this.adapter.notifyDataSetChanged();
    }
}
