/*
 * Runs on the UI thread for DownloadedListAdapter.onFileAdded, appending one finished item to the
 * adapter's list and refreshing the view.
 */
package com.nordelor.bookstore.download;

class ListItemAdder implements Runnable {
    final DownloadedListAdapter adapter;
    private final DownloadItem item;

    ListItemAdder(DownloadedListAdapter adapter, DownloadItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void run() {
        this.adapter.items.add(this.item);
        this.adapter.notifyDataSetChanged();
    }
}
