/*
 * Background thread that, once started, calls BookParser.clearAllBooks away from the caller's
 * thread.
 */
package com.nordelor.cbbook;

import com.nordelor.book.parse.BookParser;

class BookParseThread2 extends Thread {
    final MyBookActivity activity;
    BookParseThread2(MyBookActivity activity){
        this.activity=activity;
    }

    public void run() {
		BookParser.clearAllBooks();
    }
}
