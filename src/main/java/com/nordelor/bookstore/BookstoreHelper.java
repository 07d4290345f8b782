/*
 * Links the bookstore to the local book library. As a download listener it acts only on finished
 * files, adding each one to the local books. Its static helpers open a book, flag a local book,
 * and apply the reader's screen mode.
 */
package com.nordelor.bookstore;

import android.app.Activity;
import android.content.Context;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.bookstore.download.DownloadListener;
import com.nordelor.cbbook.BookFileHelper;
import com.nordelor.cbbook.MyBookActivity;

/**
 * BookstoreHelper class.
 */
public class BookstoreHelper implements DownloadListener {
	private static BookstoreHelper instance = null;

	public static BookstoreHelper getInstance() {
		if (null == instance)
			instance = new BookstoreHelper();

		return instance;
	}

	/* (non-Javadoc)
	 * @see com.nordelor.bookstore.download.DownloadListener#onStart()
	 */
	public void onStart() {
	}

	/* (non-Javadoc)
	 * @see com.nordelor.bookstore.download.DownloadListener#onProgress(long, long)
	 */
	public void onProgress(long progress, long size) {
	}

	/* (non-Javadoc)
	 * @see com.nordelor.bookstore.download.DownloadListener#onFileProgress(java.lang.String,
	 * long, long)
	 */
	public void onFileProgress(String finalUrl, long downloaded, long size) {
	}

	/* (non-Javadoc)
	 * @see com.nordelor.bookstore.download.DownloadListener#onFileAdded(java.lang.String,
	 * java.lang.String, long, java.lang.String)
	 */
	public synchronized void onFileAdded(String filePath, String id, long size,
			String author) {
		// Synchronized on this helper, so concurrent completion callbacks add their files one
		// after another.
		BookFileHelper.addLocalBook(filePath);
	}

	/* (non-Javadoc)
	 * @see com.nordelor.bookstore.download.DownloadListener#onError(java.lang.String)
	 */
	public void onError(String message) {
	}

	public static void openBook(String filePath, Context context) {
		// A null or empty path is ignored. Otherwise the bookstore is finished first, which also
		// releases its sources, and then the book is opened.
		if ((null == filePath) || (0 == filePath.length()))
			return;

		Bookstore.getInstance().finish();
		BookFileHelper.openBook(filePath, context);
	}

	public static void openLocalBook(String bookPath) {
		BookFileHelper.updateBookFlag(bookPath, true);
	}

	public static void showMyBook(Activity activity) {
		// Used by Bookstore.initViews to apply ReaderSettings.screenMode before the tabs are
		// built.
		MyBookActivity.applyScreenMode(activity, ReaderSettings.screenMode == 1);
	}
}
