package com.nordelor.ui.controller;

import com.nordelor.book.parse.ParserCache;
import com.nordelor.bookdb.Book;

class CoverLoaderThread extends Thread {
	final CoverCache cache;
	public CoverLoaderThread(CoverCache cache) {
		super("LoadCoverThread");
		this.cache = cache;
	}
	
	public void run() {
		// Takes books from the front, oldest first. It stops when the queue is empty or when
		// stopLoading has cleared the flag.
		while(CoverCache.covers.size()>0 && CoverCache.loading) {
			Book b = (Book)CoverCache.covers.remove(0);
			ParserCache.getInstance().loadCover(b.bookId, b.groupId, b.bookPath);
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CoverCache.loading=false;
	}
}
