/*
 * One row of the bookstore list; local marks entries built from type 1 records, which the UI will
 * not edit or delete, and owner links the entry to its adapter.
 */
package com.nordelor.bookstore.ui;

import android.graphics.Bitmap;

class BookStoreEntry {
	public int id;
	public String name;
	public String url;
	public String brief;
	public String extra;
	public String icon;
	public Bitmap bitmap;
	public boolean local;
	final BookStoreAdapter owner;
public BookStoreEntry(BookStoreAdapter bookStoreAdapter) {
	owner=bookStoreAdapter;
}
	
}
