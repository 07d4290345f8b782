/*
 * Hands one image's bytes, keyed by its request URL, to every BookStoreCallback view of a source
 * on the UI thread. A released source, whose views are null, gets nothing.
 */
package com.nordelor.bookstore.bookstack;

import android.view.View;

import com.nordelor.bookstore.ui.BookStoreCallback;
import com.nordelor.net.Request;

class ImageDeliveryTask implements Runnable {

  private final byte[] imageBytes;
  private final Request entry;
  final BaseSource source;

  ImageDeliveryTask(BaseSource source, Request request, byte[] data) {
    this.source = source;
    entry = request;
    imageBytes = data;
  }

  @Override
  public void run() {
    if (null == source.views)
      return;

    int size = source.views.size();
    for (int i = 0; i < size; ++i) {
      View view = (View) source.views.get(i);
      if (view instanceof BookStoreCallback) {
        BookStoreCallback callback = (BookStoreCallback) view;
        callback.onData(entry.getUrl(), imageBytes);
      }
    }
  }
}
