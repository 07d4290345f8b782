/*
 * Thread whose run passes one book's id and path to BookParser.deleteBook, so the work happens off
 * the caller once start is called.
 */
package com.nordelor.ui.page.bookcase;

import com.nordelor.book.parse.BookParser;
import com.nordelor.bookdb.Book;

class BookLoadThread extends Thread {
    final Page_bookcase page;
    private final Book book;

    BookLoadThread(Page_bookcase page, Book b) {
        this.page = page;
        book = b;
    }

    @Override
    public void run() {
        BookParser.deleteBook(book.bookId, book.bookPath);
    }
}
