/*
 * Holds a list row's text and image views so recycled rows skip lookups.
 */
package com.nordelor.bookstore.ui;

import android.widget.ImageView;
import android.widget.TextView;

class BookViewHolder {
	TextView name;
	TextView author;
	ImageView cover;
	ImageView[] thumbnails;
}
