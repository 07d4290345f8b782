/*
 * Click handler that starts the Bookstore activity from the main activity instance, passing a
 * "pagetag" extra with the value "bookstore" in the intent.
 */
package com.nordelor.ui.page;

import android.content.Intent;
import android.view.View;

import com.nordelor.bookstore.Bookstore;
import com.nordelor.cbbook.MyBookActivity;

/**
 * Opens the bookstore.
 */
class BookstoreClickListener implements View.OnClickListener {
    final Title title;

    BookstoreClickListener(Title title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        Intent myIntent = new Intent(MyBookActivity.getInstance(), Bookstore.class);
        myIntent.putExtra("pagetag", "bookstore");
        MyBookActivity.getInstance().startActivity(myIntent);
    }
}
