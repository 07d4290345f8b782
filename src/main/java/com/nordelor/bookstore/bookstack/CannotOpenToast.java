/*
 * FeedSource runs this on the UI thread when a feed cannot be opened. It shows the
 * bookstore_cannot_open_url string as a short toast on the current Bookstore.
 */
package com.nordelor.bookstore.bookstack;

import android.content.res.Resources;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

class CannotOpenToast implements Runnable {

  final FeedSource owner;

  CannotOpenToast(FeedSource owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Resources resources = Bookstore.getInstance().getResources();
    Toast.makeText(Bookstore.getInstance(),
        resources.getString(R.string.bookstore_cannot_open_url), Toast.LENGTH_SHORT).show();
  }
}
