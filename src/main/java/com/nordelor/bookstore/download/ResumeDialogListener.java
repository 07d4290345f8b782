/*
 * Positive button of the pause confirmation: it pauses the item's task, marks it state 1 and
 * redraws, the same steps as the adapter's direct pause branch.
 */
package com.nordelor.bookstore.download;

import android.content.DialogInterface;

class ResumeDialogListener implements DialogInterface.OnClickListener {
    final DownloadListAdapter adapter;
    private final DownloadItem item;

    ResumeDialogListener(DownloadListAdapter adapter, DownloadItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.getInstance().pauseTask(item.getUrl());
        item.setState(1);
        adapter.notifyDataSetChanged();
    }
}
