/*
 * Holds shared bitmaps, a divider drawable and pixel sizes for the bookstore lists in static
 * fields. They are loaded once by the static initializer when the class is first used, so
 * Bookstore.getInstance() must already return a live instance by then. The singleton object has no
 * fields of its own; creating it through init or getInstance only forces that class
 * initialization.
 */
package com.nordelor.bookstore.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

public class BookStoreResources {
	private BookStoreResources() {
	}

	/**
	 * Static initializers run in text order, so this is set before the block below, which relies
	 * on it for the two dimensions.
	 */
	static Resources resources = Bookstore.getInstance().getResources();
	public static Drawable itemLine;
	public static Bitmap defaultCover;
	public static Bitmap defaultItemCover;
	
	public static Bitmap cover1;
	public static Bitmap cover0;
	public static Bitmap emptyCover;
	public static int listViewHeight;
	public static int bookNameTextSize;
	public static Bitmap defaultStoreCover;

	static {
		itemLine = Bookstore.getInstance().getResources().getDrawable(
				R.drawable.bookstore_userself_item_line);
		defaultCover = BitmapFactory.decodeResource(Bookstore.getInstance()
				.getResources(), R.drawable.bookstore_listview_default);
		defaultItemCover = BitmapFactory.decodeResource(Bookstore.getInstance()
				.getResources(), R.drawable.bookstore_mystoreitem_default);
		cover1 = BitmapFactory.decodeResource(Bookstore.getInstance()
				.getResources(), R.drawable.cover1);
		cover0 = BitmapFactory.decodeResource(Bookstore.getInstance()
				.getResources(), R.drawable.cover0);
		// emptyCover is the same Bitmap object as defaultCover, not a copy.
		emptyCover = BookStoreResources.defaultCover;
		// Decoded from the same drawable as defaultItemCover, but as a separate Bitmap.
		defaultStoreCover = BitmapFactory.decodeResource(Bookstore.getInstance()
				.getResources(), R.drawable.bookstore_mystoreitem_default);
		// Dimension resources converted to whole pixels for the current display.
		listViewHeight = resources
				.getDimensionPixelOffset(R.dimen.bookstore_listview_height);
		bookNameTextSize = resources
				.getDimensionPixelOffset(R.dimen.bookstore_listview_bookname_textsize);
	}

	private static BookStoreResources instance = null;

	/**
	 * Loads the shared bitmaps and sizes: the first call runs the static block above.
	 */
	public static void init() {
		getInstance();
	}

	/**
	 * Creates the object on the first call; since it holds no state, only the class loading it
	 * triggers matters.
	 */
	public static BookStoreResources getInstance() {
		if (instance == null) {
			instance = new BookStoreResources();
			return instance;
		} else {
			return instance;
		}
	}
}
