/*
 * FeedSource.onStart runs this on the UI thread when a download begins for the page shown in the
 * bookstore tab. It shows the bookstore_isdownloading string as a short toast.
 */
package com.nordelor.bookstore.bookstack;

import android.content.res.Resources;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

class DownloadingToast implements Runnable {

  final FeedSource owner;

  DownloadingToast(FeedSource owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Resources resources = Bookstore.getInstance().getResources();
    Toast.makeText(Bookstore.getInstance(),
        resources.getString(R.string.bookstore_isdownloading), Toast.LENGTH_SHORT).show();
  }
}
