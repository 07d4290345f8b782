/*
 * On click, switches the bookstore to its source tab. Before showSourceTab runs, the source and
 * download buttons get the two drawables Bookstore passes, buLeftYes and buRightNor.
 */
package com.nordelor.bookstore;

import android.graphics.drawable.Drawable;
import android.view.View;

class SourceClickListener implements View.OnClickListener {

  private final Drawable yesDrawable;
  private final Drawable noDrawable;
  final Bookstore bookstore;

  SourceClickListener(Bookstore bookstore, Drawable buLeftYes, Drawable buRightNor) {
    this.bookstore = bookstore;
    yesDrawable = buLeftYes;
    noDrawable = buRightNor;
  }

  @Override
  public void onClick(View v) {
    bookstore.sourceButton.setBackgroundDrawable(yesDrawable);
    bookstore.downloadButton.setBackgroundDrawable(noDrawable);

    bookstore.showSourceTab();
  }
}
