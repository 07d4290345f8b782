/*
 * On click, switches the bookstore to its download tab. It first gives the source button the first
 * drawable and the download button the second; Bookstore passes buLeftNor and buRightYes.
 */
package com.nordelor.bookstore;

import android.graphics.drawable.Drawable;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {

  private final Drawable yesDrawable;
  private final Drawable noDrawable;
  final Bookstore bookstore;

  DownloadClickListener(Bookstore bookstore, Drawable buLeftNor, Drawable buRightYes) {
    this.bookstore = bookstore;
    yesDrawable = buLeftNor;
    noDrawable = buRightYes;
  }

  @Override
  public void onClick(View v) {
    bookstore.sourceButton.setBackgroundDrawable(yesDrawable);
    bookstore.downloadButton.setBackgroundDrawable(noDrawable);
    bookstore.showDownloadTab();
  }
}
