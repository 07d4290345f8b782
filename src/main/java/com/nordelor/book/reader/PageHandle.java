/*
 * Holds a page item together with the BookPage it sits on and an index, set once by the
 * constructor.
 */
package com.nordelor.book.reader;

import com.nordelor.book.readerui.BookPage;

public class PageHandle {
	PageItem item;
	BookPage page;
	int index;
	public PageHandle(PageItem item, BookPage page, int index) {
		this.item = item;
		this.page = page;
		this.index = index;
	}
}
