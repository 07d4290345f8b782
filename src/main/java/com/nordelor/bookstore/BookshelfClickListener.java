/*
 * Finishes the bookstore activity when the clicked view has the bookself id. Clicks on any other
 * view do nothing.
 */
package com.nordelor.bookstore;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class BookshelfClickListener implements View.OnClickListener {

  final Bookstore bookstore;

  BookshelfClickListener(Bookstore bookstore) {
    this.bookstore = bookstore;
  }

  @Override
  public void onClick(View v) {
    if (R.id.bookself == v.getId()) {
      bookstore.finish();
    }
  }
}
