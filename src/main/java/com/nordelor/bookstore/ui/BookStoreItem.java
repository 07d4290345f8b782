/*
 * Plain data holder for a catalog item: URL, text, cover, a catalog Entry reference, and progress
 * and selection state that start at zero and false.
 */
package com.nordelor.bookstore.ui;

import android.graphics.Bitmap;

class BookStoreItem {
    public String url;
    public String title;
    public String brief;
    public Bitmap cover;
    public float progress = 0.0f;
    public boolean selected = false;
    public com.nordelor.bookstore.opds.data.Entry catalogData;
    public String icon;
    public String summary;
    public String extra;

    public BookStoreItem() {
    }
}
