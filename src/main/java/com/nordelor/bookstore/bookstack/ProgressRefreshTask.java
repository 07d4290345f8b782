/*
 * Posted by FeedSource.onFileProgress to send event type 1 to the feed's views on the UI thread.
 */
package com.nordelor.bookstore.bookstack;

class ProgressRefreshTask implements Runnable {

  final FeedSource owner;

  ProgressRefreshTask(FeedSource owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.dispatchEvent(null, (byte) 1);
  }
}
