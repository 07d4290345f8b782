/*
 * Loads book cover bitmaps on one background worker and hands them to the UI by posting messages.
 * Callers queue books through addTask, which starts the thread or wakes it when the queue goes
 * from empty to non-empty. The worker takes books from the front of the queue, loads each cover
 * outside the lock, and waits on its own monitor once the queue is empty. The queue, the singleton
 * and the stop flag are static and shared, and queue changes are guarded by the singleton's
 * monitor. Each loaded cover is stored on its Book, and the message posted depends on the current
 * BookManager page type.
 */
package com.nordelor.ui.page.bookcase.gridpage;

import android.graphics.Bitmap;

import com.nordelor.ui.page.BookManager;
import com.nordelor.book.parse.CoverCache;
import com.nordelor.bookdb.Book;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.bookcase.Page_bookcase;

import java.util.ArrayList;

public class CoverLoadThread2 extends Thread{
	/**
	 * Lazily created singleton; its monitor guards pendingTasks and is the object run waits on.
	 */
	public static CoverLoadThread2 instance = null;

	/**
	 * Queue of Book objects waiting for covers, in arrival order; it is a raw list, so items are
	 * cast to Book when removed.
	 */
	private static ArrayList pendingTasks = new ArrayList();
	/**
	 * Checked once per pass of run's outer loop; startLoading sets it back to false.
	 */
	public static boolean stopRequested = false;

	/**
	 * Does nothing while the worker has never been created; addTask creates it before adding
	 * anything, so the queue is then empty anyway.
	 */
	public static void clearQueue() {
		if (instance != null) {
			synchronized (instance) {
				pendingTasks.clear();
			}
		}
	}

	/**
	 * Removes and returns the book at index under the queue lock; an index outside the queue makes
	 * ArrayList throw IndexOutOfBoundsException.
	 */
	public static Book takeTask(int index) {
		synchronized (instance) {
			return (Book) pendingTasks.remove(index);
		}
	}

	public static CoverLoadThread2 getInstance() {
		if (instance == null)
			instance = new CoverLoadThread2();
		return instance;
	}

	public CoverLoadThread2() {
		super("OverloadCover");
	}

	public static void addTask(Book book) {
		synchronized (getInstance()) {
			// Only the empty to non-empty transition calls startLoading, because with books
			// already queued the worker is still draining. Example: queuing three books on an
			// empty queue starts or wakes the worker once, on the first.
			if (pendingTasks.size() == 0) {
				pendingTasks.add(book);

				CoverLoadThread2.startLoading();
			} else {
				pendingTasks.add(book);
			}
		}
	}

	public static void clear() {
		synchronized (getInstance()) {
			pendingTasks.clear();
		}

	}

	/**
	 * Starts the thread on first use; if it is already alive, notifies the monitor so a worker
	 * blocked in wait resumes. addTask calls this while holding the monitor, and the lock is
	 * reentrant, so wakeUp can take it again.
	 */
	public static void startLoading() {
		stopRequested = false;
		if (!getInstance().isAlive()) {
			getInstance().start();

		} else {
			CoverLoadThread2.wakeUp();
		}
	}

	@Override
	public void run() {
		while (!stopRequested) {

			// The size is read without the lock, so it is checked again under the lock before
			// removing.
			while (pendingTasks.size() > 0) {

				 Book book = null;
				// clear or takeTask may empty the queue between the outer check and this block;
				// book then stays null and nothing is loaded.
				synchronized (this) {
					if (pendingTasks.size() > 0)
						book = (Book) pendingTasks.remove(0);
				}
				if (book != null) {
					// Loading runs outside the lock, so addTask callers are not blocked while a
					// cover loads.
					Bitmap bmp = CoverCache.getInstance().loadCover(book.bookId);

					// A cover loaded while there is no current page is dropped and the book's
					// cover stays unset.
					if(bmp != null && BookManager.getInstance().getCurrent() != null){
						// Only page types 2 and 7 are handled; for any other type the loaded cover
						// is not stored.
						switch (BookManager.getInstance().getCurrent().getType()) {

						case 2:
							// Both view styles store the cover and post message 8; any other
							// viewStyle leaves the book unchanged.
							switch (Page_bookcase.viewStyle) {
							case 0:
								book.cover = bmp;
								MyBookActivity.mainScreen.postMessage(8);
								break;
							case 1:
								book.cover = bmp;
								// redrawn on the UI thread (message 8)
								MyBookActivity.mainScreen.postMessage(8);
								break;
							}


							break;
						case 7:
							book.cover = bmp;
							// For type 7 chapterCount is also set to -1 before message 41 is
							// posted.
							book.chapterCount = -1;
							MyBookActivity.mainScreen.postMessage(41);
							break;
						}

					}

				}
				try {
					// A 10 ms pause between covers gives other threads CPU time.
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The wait happens under the lock and only if the queue is still empty, so a book
			// added after the inner loop ended makes the worker skip the wait; one added after it
			// starts waiting is followed by the notify from addTask.
			synchronized (this) {
				if (pendingTasks.size() <= 0) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * notify must be called while holding the monitor, otherwise Java throws
	 * IllegalMonitorStateException.
	 */
	public static void wakeUp() {
		synchronized (getInstance()) {
			getInstance().notify();
		}
	}

}
