/*
 * Mirrors the progress of the download that BookDownloadTask starts onto the shared Book.
 * onPosition stores the position as lastChapter, persists it with coverPath and drops the book
 * from Page_bookcase.cachedBooks. onDownloaded stores the size in lastChapter and posts message 8.
 * onFinish renames the temporary file to the book file, records its format and reloads the
 * bookcase.
 */
package com.nordelor.ui.page.bookcase;

import com.nordelor.book.parse.BookParser;
import com.nordelor.book.parse.ParserCache;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.download.DownloadListener;

import java.io.File;

class DownloadCallback implements DownloadListener {

	final BookDownloadTask task;
	private final Book bookItem;

	DownloadCallback(BookDownloadTask downloadTask, Book book)
	{
		task = downloadTask;
		bookItem = book;
	}

	@Override
	public void onPosition(int position)
	{
		bookItem.lastChapter = position;

		BookDatabase.getInstance().updateChapterId(bookItem.bookId, bookItem.lastChapter);
		BookDatabase.getInstance().updateReadText(bookItem.bookId, bookItem.coverPath);
		Page_bookcase.cachedBooks.remove(bookItem);
	}

	@Override
	public void onDownloaded(int size)
	{
		bookItem.lastChapter = size;
		MyBookActivity.mainScreen.postMessage(8);
	}

	@Override
	public void onFinish(String name, String suffix)
	{
		Page_bookcase.cachedBooks.remove(bookItem);

		// The final path is coverPath cut at the last ".td", so "/books/a.txt.td" becomes
		// "/books/a.txt". Without one, both paths are equal and the rename changes nothing.
		int p = bookItem.coverPath.lastIndexOf(".td");
		if (p >= 0)
			bookItem.bookPath = bookItem.coverPath.substring(0, p);
		else
			bookItem.bookPath = bookItem.coverPath;
		bookItem.groupId = BookParser.getFormatFromName(name + suffix);
		bookItem.progress = 0;

		File currentFile = new File(bookItem.coverPath);
		File targetFile = new File(bookItem.bookPath);
		currentFile.renameTo(targetFile);

		BookDatabase.getInstance().updateBookInfo(bookItem.bookName, bookItem.bookId, bookItem.bookPath,
				bookItem.groupId, bookItem.progress);

		Page_bookcase.reloadBooks();

		// With dbEnabled false, the record just updated is deleted instead of having its cover
		// loaded.
		if (BookDatabase.dbEnabled)
		{
			ParserCache.getInstance().loadCover(bookItem.bookId, bookItem.groupId, bookItem.bookPath);
		}
		else
			BookDatabase.getInstance().deleteBook(bookItem.bookId);

		// List style 1 reloads once more and asks the page to redraw.
		if (Page_bookcase.viewStyle == 1)
		{
			Page_bookcase.reloadBooks();
			task.bookcase.postReloadMessage();
		}
	}
}
