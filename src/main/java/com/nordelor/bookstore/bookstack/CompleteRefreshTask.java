/*
 * Posted by FeedSource.onFileAdded so the feed's views get event type 1 on the UI thread.
 */
package com.nordelor.bookstore.bookstack;

class CompleteRefreshTask implements Runnable {

  final FeedSource owner;

  CompleteRefreshTask(FeedSource fs) {
    this.owner = fs;
  }

  @Override
  public void run() {
    // Refresh the views.
    owner.dispatchEvent(null, (byte) 1);
  }
}
