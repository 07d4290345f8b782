/*
 * Layout that forwards every result and data callback to the list view given in its two-argument
 * constructor.
 */
package com.nordelor.bookstore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpRelativeLayout extends RelativeLayout implements BookStoreCallback {

    BookStoreHomePageListView homePageListView;

    public ExpRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the target list view. Layouts built with the other constructors
     * have no list view to forward callbacks to.
     */
    public ExpRelativeLayout(Context context, BookStoreHomePageListView listView) {
        super(context);
        homePageListView = listView;
    }

    public ExpRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onResult(Object result, byte requestCategory) {
        homePageListView.onResult(result, requestCategory);
    }

    @Override
    public void onData(String url, byte[] data) {
        homePageListView.onData(url, data);
    }
}
