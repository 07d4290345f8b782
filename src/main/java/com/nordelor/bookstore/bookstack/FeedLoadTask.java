/*
 * Applies a parsed feed on the UI thread. While reloading, the feed goes to the views as event 2;
 * otherwise, while downloading, as event 1. With neither flag set, the feed becomes a new page, a
 * history entry and the current source.
 */
package com.nordelor.bookstore.bookstack;

import com.nordelor.bookstore.opds.data.ATOMFeed;

class FeedLoadTask implements Runnable {

  private final ATOMFeed feed;
  final FeedSource owner;

  FeedLoadTask(FeedSource owner, ATOMFeed feed) {
    this.owner = owner;
    this.feed = feed;
  }

  @Override
  public void run() {
    if (owner.downloading || owner.reloading) {
      if (owner.reloading) {
        owner.dispatchEvent(feed, (byte) 2);
        owner.downloading = false;
      }
      if (owner.downloading) {
        owner.dispatchEvent(feed, (byte) 1);
        owner.reloading = false;
      }
    } else {
      owner.onItem(feed);
      owner.pushHistory();
      SourceManager.getInstance().setCurrentSource(owner);
    }
  }
}
