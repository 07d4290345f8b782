/*
 * Background import job that gathers the browser's checked entries into Book objects, sorts them
 * and saves them through BookDatabase. It stores the outcome in browser.importIndex and posts
 * message 2 so the browser's handler can report it. It then dismisses the given progress dialog
 * and clears browser.importing.
 */
package com.nordelor.cbbook;

import android.app.ProgressDialog;

import com.nordelor.ui.page.BookManager;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.BookInfo;
import com.nordelor.ui.page.bookcase.BookSorter;
import com.nordelor.ui.page.bookcase.Page_bookcase;

import java.io.File;
import java.util.ArrayList;

/**
 * 导入书籍
 */
class ImportTask  implements Runnable {
	final DirBrowser browser;

	private final ProgressDialog progressDialog;

	ImportTask(DirBrowser browser,ProgressDialog pdialog) {
		this.browser=browser;

		progressDialog = pdialog;
	}

	public void run() {
		
		final ArrayList<Book> list = new ArrayList<Book>();

		// 查看排序策略
		int mode = 0;
		// mode becomes 1 only when the current page type is 2 and viewStyle is 0. Every other
		// combination leaves it at 0, and it is passed to each book conversion.
		if (2 == BookManager.getInstance().getCurrent().getType()) {
			switch (Page_bookcase.viewStyle) {
			case 0:
				mode = 1;
				break;
			case 1:
				mode = 0;
				break;
			}
		}

		// 收集选中的书籍，目录则递归收集其中的书籍
		for (int i = 0; i < browser.adapter.getCheckedPositions().size()
				&& browser.items.size() != 0; i++) {
			BookInfo bi = browser.items.get(browser.adapter
					.getCheckedPositions().get(i));
			// A size of -1 marks a folder whose path comes from getAuthor and whose books are
			// collected recursively. Entries of size 0 are skipped.
			if (-1 == bi.getSize()) {
				File folder = new File(bi.getAuthor());
				browser.collectBooks(list, folder, mode);
			} else if (0 != bi.getSize()) {
				list.add(browser.toBook(bi, mode));
			}
		}

		for (int i = 0; i < list.size(); i++) {
			Book book = list.get(i);
		}

		/** 导入排序 */
		ArrayList<Book> sortList = BookSorter.getInstance()
				.sortByMode(0, list);
		// -1 tells the handler that nothing was collected. Otherwise the value saveBooks returns
		// becomes the count the handler reports.
		if (sortList.size() == 0) {
			browser.importIndex = -1;
		} else {
			browser.importIndex = BookDatabase.getInstance().saveBooks(
					sortList);
		}

		browser.handler.sendEmptyMessage(2);
		progressDialog.dismiss();
		browser.importing = false;
	}
}
