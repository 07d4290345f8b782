package org.lanreren.pdfdroid;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.bookdb.BookDatabase;

import java.lang.ref.WeakReference;
import java.util.List;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DocumentModel;
import org.lanreren.core.DocumentView;

/**
 * The open PDF as the reading menu sees it: the viewer, its book id, page, zoom and page
 * thumbnails, and the book's bookmarks (one per page, kept in the bookmarks table with the page
 * as chapter id).
 */
public class PdfContext {
	private static PdfContext instance;

	/** Page thumbnails shown by the progress panel, one slot per page. */
	public WeakReference[] thumbnails;

	private BaseViewerActivity activity;
	private int bookId = -1;
	// One list object for the book's life: the bookmark lists show it and are refreshed in place.
	private final TextGroup bookmarks = new TextGroup();
	private final BookmarkStore bookmarkStore = new BookmarkStore(bookmarks.items);

	public static PdfContext getInstance() {
		if (instance == null) {
			instance = new PdfContext();
		}
		return instance;
	}

	/** Binds the viewer and its book; called when the viewer opens and on every resume. */
	public void open(BaseViewerActivity activity, int bookId) {
		int pageCount = activity.getPageCount();
		if (bookId != this.bookId || thumbnails == null || thumbnails.length != pageCount) {
			thumbnails = new WeakReference[pageCount];
		}
		this.activity = activity;
		this.bookId = bookId;
		loadBookmarks();
	}

	/** Marks on the shelf whether the book has bookmarks. */
	public void pause() {
		BookDatabase.getInstance().updateExistBookmark(bookId, bookmarks.items.isEmpty() ? 0 : 1);
	}

	/** Lets go of the viewer until it is opened again. */
	public void close() {
		activity = null;
	}

	private void loadBookmarks() {
		TextGroup saved = BookDatabase.getInstance().getBookWithBookmarks(bookId);
		bookmarks.items.clear();
		if (saved != null) {
			bookmarks.items.addAll(saved.items);
		}
	}

	public BaseViewerActivity getActivity() {
		return activity;
	}

	public int getBookId() {
		return bookId;
	}

	public DocumentModel getDocumentModel() {
		return activity.getDocumentModel();
	}

	public DocumentView getDocumentView() {
		return activity.getDocumentView();
	}

	public int getPageCount() {
		return activity.getPageCount();
	}

	/** The current page, 0-based. */
	public int getCurrentPage() {
		return activity.getCurrentPage();
	}

	/** Zoom factor, 1..5. */
	public float getZoom() {
		return activity.getDocumentView().getScrollPosition();
	}

	/** Reading progress 0..1: the current page of the page count, 0.5 on page 5 of 10. */
	public float getProgress() {
		int count = getPageCount();
		return count == 0 ? 0 : (getCurrentPage() + 1) * 1F / count;
	}

	/** The bookmarks as TextItems: level is the page, name the label, url the time. */
	public TextGroup getBookmarkList() {
		return bookmarks;
	}

	public BookmarkStore getBookmarkStore() {
		return bookmarkStore;
	}

	public boolean isBookmarked(int page) {
		for (Object item : bookmarks.items) {
			if (((TextItem) item).level == page) {
				return true;
			}
		}
		return false;
	}

	public void addBookmark(int page) {
		if (isBookmarked(page)) {
			return;
		}
		float progress = (page + 1) * 1F / Math.max(1, getPageCount());
		String label = activity.getString(R.string.pdf_bookmark_page, page + 1);
		BookDatabase.getInstance().addBookmark(bookId, label, page, 0, progress, 0);
		loadBookmarks();
	}

	public void removeBookmark(int page) {
		BookDatabase.getInstance().deleteBookmarksByChapter(bookId, page);
		loadBookmarks();
	}

	public void clearBookmarks() {
		BookDatabase.getInstance().deleteBookmarksByBook(bookId);
		loadBookmarks();
	}

	/** The bookmark list as BookmarkListAdapter reads it. */
	public static class BookmarkStore {
		public final List bookmarks;

		BookmarkStore(List bookmarks) {
			this.bookmarks = bookmarks;
		}
	}
}
