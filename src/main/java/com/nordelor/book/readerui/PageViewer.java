/*
 * Declares the contract of a page view: setupPage takes the page index, geometry, offsets,
 * typeface and the active, next and previous BookPage, and matching getters and setters hold each
 * slot.
 */
package com.nordelor.book.readerui;

import android.graphics.Rect;
import android.graphics.Typeface;

public interface PageViewer
{
	public void setupPage(int index, int width, Rect bodyRect,
			int topOffset, int bottomBarHeight, Typeface typeface,
			BookPage activePage2, BookPage nextPage2, BookPage previousPage2);

	public void loadPage(int offset, String text);

	public void setActivePage(BookPage o);

	public BookPage getActivePage();

	public void setNextPage(BookPage o);

	public BookPage getNextPage();

	public void setPreviousPage(BookPage o);

	public BookPage getPreviousPage();

	public void refresh();

}
