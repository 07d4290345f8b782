/*
 * Click handler for the downloaded tab: it restyles both tab buttons, records the tab in
 * DownloadActivity.currentTab, shows the downloaded view and empties the hidden downloading list.
 */
package com.nordelor.bookstore.download;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.bookstore.Bookstore;

class DownloadedTabListener implements View.OnClickListener {
    final DownloadActivity activity;
    private final Drawable downloadingBg;
    private final Drawable downloadedBg;

    /**
     * When this tab is chosen, downloadingBg goes on the downloading button and downloadedBg on
     * the downloaded one.
     */
    DownloadedTabListener(DownloadActivity activity, Drawable downloadingBg, Drawable downloadedBg) {
        this.activity = activity;
        this.downloadingBg = downloadingBg;
        this.downloadedBg = downloadedBg;
    }

    @Override public void onClick(View v) {
        activity.downloadingButton.setBackgroundDrawable(downloadingBg);
        activity.downloadingText.setTextColor(0xff626262);
        activity.downloadedButton.setBackgroundDrawable(downloadedBg);
        activity.downloadedText.setTextColor(0xff2274b9);
        
        DownloadActivity.currentTab = DownloadActivity.DOWNLODED;
        activity.loadedView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
        DownloadListAdapter dla = (DownloadListAdapter) activity.downloadingList.getAdapter();
        if (dla != null) {
            dla.clearItems();
        }
        // An existing adapter is reloaded; on the first click one is created instead, and its
        // constructor already loads its items.
        dla = (DownloadListAdapter) activity.downloadedList.getAdapter();
        if (dla != null) {
            dla.reload();
        } else {
            DownloadedListAdapter dla2 = new DownloadedListAdapter(Bookstore.getInstance());
            activity.downloadedList.setAdapter(dla2);
            activity.downloadedList.setOnItemClickListener(dla2);
        }
        
    }
};
