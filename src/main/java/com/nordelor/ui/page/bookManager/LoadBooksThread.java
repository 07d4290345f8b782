/*
 * Runs on its own thread and calls BookParser.deleteBook with the id and path of each Book in the
 * given list, in list order, so the deletions run off the caller's thread.
 */
package com.nordelor.ui.page.bookManager;

import com.nordelor.book.parse.BookParser;
import com.nordelor.bookdb.Book;

import java.util.ArrayList;

class LoadBooksThread extends Thread {
	private final ArrayList books;
	final Page_bookManager manager;

	LoadBooksThread(Page_bookManager manager, ArrayList books) {
		this.manager = manager;
		this.books = books;
	}

	@Override
	public void run() {
		for (int i = 0; i < books.size(); i++) {
			BookParser.deleteBook(((Book) books.get(i)).bookId,
					((Book) books.get(i)).bookPath);
		}
	}
}
