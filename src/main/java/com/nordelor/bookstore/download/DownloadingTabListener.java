/*
 * Click handler for the downloading tab, the mirror of DownloadedTabListener: it hides and empties
 * the downloaded list, shows the downloading view with a reloaded or newly created adapter, and
 * then restyles the tab buttons.
 */
package com.nordelor.bookstore.download;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.bookstore.Bookstore;

class DownloadingTabListener implements View.OnClickListener {
    final DownloadActivity activity;
    private final Drawable downloadingBg;
    private final Drawable downloadedBg;

    DownloadingTabListener(DownloadActivity activity, Drawable downloadingBg, Drawable downloadedBg) {
        this.activity = activity;
        this.downloadingBg = downloadingBg;
        this.downloadedBg = downloadedBg;
    }

    @Override
    public void onClick(View v) {
        // Also reached from DownloadActivity.selectDownloadingTab through performClick.
        DownloadActivity.currentTab = DownloadActivity.DOWNLOADING;
        activity.loadedView.setVisibility(View.GONE);
        DownloadListAdapter dla = (DownloadListAdapter) activity.downloadedList.getAdapter();
        if (dla != null) {
            dla.clearItems();
        }
    
        activity.loadingView.setVisibility(View.VISIBLE);
        dla = (DownloadListAdapter) activity.downloadingList.getAdapter();
        // After refreshAdapters the adapter still exists with null items, so reload here refills
        // it; a new adapter is built only if none is set.
        if (dla != null) {
            dla.reload();
        } else {
            DownloadingAdapter da = new DownloadingAdapter(Bookstore.getInstance());
            activity.downloadingList.setAdapter(da);
            activity.downloadingList.setOnItemClickListener(da);
        }
        
        activity.downloadingButton.setBackgroundDrawable(downloadingBg);
        activity.downloadingText.setTextColor(0xff2274b9);
        activity.downloadedButton.setBackgroundDrawable(downloadedBg);
        activity.downloadedText.setTextColor(0xff626262);
    }
};
