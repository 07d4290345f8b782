/*
 * Cached child views of one list row, stored as the row's tag by BookStoreAdapter.getView;
 * position stays -1 until the row is bound.
 */
package com.nordelor.bookstore.ui;

import android.widget.ImageView;
import android.widget.TextView;

class BookStoreViewHolder {
	final BookStoreAdapter owner;

	BookStoreViewHolder( BookStoreAdapter a) {
		owner = a;
		position = -1;
	} 
	
	TextView nameView;
	ImageView cover;
	public int position;
}
