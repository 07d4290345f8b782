/*
 * Starts a download for a bookcase entry. The book's fields build a DownloadRequest. The task, its
 * total size (kept in height) and a temporary ".td" path (kept in coverPath) are stored on the
 * book and in the database. The book then joins Page_bookcase.cachedBooks and the download runs
 * with a DownloadCallback. Any exception resets lastRead and selected, posts message 8, stops
 * bookSkin if set and drops the book from the list.
 */
package com.nordelor.ui.page.bookcase;

import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.download.DownloadRequest;
import com.nordelor.download.DownloadTask;

import java.io.File;

class BookDownloadTask implements Runnable {

	final Page_bookcase bookcase;
	private final File targetFile;
	private final Book bookItem;

	BookDownloadTask(Page_bookcase bookcase, Book book, File folder)
	{
		this.bookcase = bookcase;
		bookItem = book;
		targetFile = folder;
	}

	@Override
	public void run()
	{
		try
		{
			DownloadRequest request = new DownloadRequest(bookItem.bookPath, targetFile, bookItem.bookName,
					bookItem.coverPath, bookItem.lastChapter, 0);

			DownloadTask task = new DownloadTask(MyBookActivity.getInstance(), request);
			bookItem.bookSkin = task;
			bookItem.height = task.getTotal();
			// DownloadCallback.onFinish later strips the ".td" from this path to get the final
			// file name.
			bookItem.coverPath = targetFile + File.separator + task.getName() + task.getExtension() + ".td";

			BookDatabase.getInstance().updateSegmentId(bookItem.bookId, bookItem.height);
			BookDatabase.getInstance().updateReadText(bookItem.bookId, bookItem.coverPath);

			Page_bookcase.cachedBooks.add(bookItem);
			task.download(new DownloadCallback(this, bookItem));
		}
		catch (Exception e)
		{
			bookItem.lastRead = 0;
			MyBookActivity.mainScreen.postMessage(8);

			bookItem.selected = false;
			if (bookItem.bookSkin != null)
				bookItem.bookSkin.stop();

			Page_bookcase.cachedBooks.remove(bookItem);
		}
	}
}
