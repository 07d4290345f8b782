/*
 * On the UI thread, sends the failed feed's URL, with the retry type, as an event to the local
 * bookstore source.
 */
package com.nordelor.bookstore.bookstack;

class RetrySource implements Runnable {

  private final BaseSource source;
  private final byte type;
  final FeedSource owner;

  RetrySource(FeedSource owner, BaseSource source, byte type) {
    this.owner = owner;
    this.source = source;
    this.type = type;
  }

  @Override
  public void run() {
    source.dispatchEvent(owner.entry.getUrl(), type);
  }
}
