/*
 * Worker that removes queued books from CoverCache one by one, has ParserCache load each cover and
 * tells the shelf page when one loads; it ends once the queue empties or loading is cleared.
 */
package com.nordelor.ui.controller;

import com.nordelor.book.parse.ParserCache;
import com.nordelor.bookdb.Book;
import com.nordelor.cbbook.MyBookActivity;

class CoverLoaderThread extends Thread {
	final CoverCache cache;
	public CoverLoaderThread(CoverCache cache) {
		super("LoadCoverThread");
		this.cache = cache;
	}
	
	public void run() {
		while(true) {
			Book b;
			synchronized (CoverCache.covers) {
				if (CoverCache.covers.size()==0 || !CoverCache.loading) {
					// Reset under the same lock as the check, so startLoading can then start a new
					// loader.
					CoverCache.loading=false;
					break;
				}
				b = (Book)CoverCache.covers.remove(0);
			}
			// A stored cover is handed to the shelf page that is showing.
			CoverListener shelf = MyBookActivity.mainScreen == null ? null : MyBookActivity.mainScreen.bookcasePage;
			if (ParserCache.getInstance().loadCover(b.bookId, b.groupId, b.bookPath) != null && shelf != null)
				shelf.onBookRemoved(b.bookId);
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
