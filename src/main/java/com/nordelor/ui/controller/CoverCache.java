/*
 * Keeps a static list of books waiting for cover extraction, skipping books whose bookId is
 * already queued, and starts a CoverLoaderThread to drain it unless the loading flag says one is
 * running.
 */
package com.nordelor.ui.controller;

import com.nordelor.bookdb.Book;

import java.util.ArrayList;

public class CoverCache {
	public static boolean loading=false;
	public static ArrayList covers = new ArrayList();
	private static CoverCache instance;
	
	public static CoverCache getInstance() {
		if (instance == null) {
			instance = new CoverCache();
		}
		return instance;
	}

	private CoverCache() {
		
	}
	
	public static void add(Book b) {
		synchronized (covers) {
			if (!contains(b))
				covers.add(b);
		}
	}
	
	public static void clear() {
		synchronized (covers) {
			covers.clear();
		}
	}
	
	public static boolean contains(Book b) {
		boolean contains=false;
		for(int i=0;i<covers.size();i++) {
			Book b1 = (Book)covers.get(i);
			if (b1.bookId==b.bookId) {
				contains=true;
				break;
			}
		}
		return contains;
	}

	public void startLoading() {
		synchronized (covers) {
			if (!loading) {
				loading=true;
				(new CoverLoaderThread(this)).start();
			}
		}
	}
	
	public void stopLoading() {
		// The running loader sees this at its next check and exits.
		loading=false;
	}
}
