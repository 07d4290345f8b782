/*
 * Thread whose run only calls BookParser.clearAllBooks, away from the thread that starts it.
 */
package com.nordelor.cbbook;

import com.nordelor.book.parse.BookParser;

class BookParseThread extends Thread {
    BookParseThread(MyBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BookParser.clearAllBooks();

    }

    final MyBookActivity activity;
}
