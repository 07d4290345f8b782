/*
 * Deletes each book in the given list through BookParser on a background thread, one after another
 * in list order, using each entry's id and path.
 */
package com.nordelor.ui.page.bookManager;

import com.nordelor.book.parse.BookParser;

import java.util.ArrayList;

/**
 * 在后台逐本删除书籍的线程
 */
class BatchTaskThread extends Thread {
	
	final Page_bookManager page;
	
	private final ArrayList bookList;
	
	BatchTaskThread(Page_bookManager page, ArrayList bookList) {
		this.page = page;
		this.bookList=bookList;
	}
	
	@Override
	public void run() {
		// Entries are cast to Book, so the list must hold only Book objects.
		for(int i=0;i<bookList.size();i++){
			BookParser.deleteBook(((com.nordelor.bookdb.Book)bookList.get(i)).bookId,((com.nordelor.bookdb.Book)bookList.get(i)).bookPath);
		}
	}
}
