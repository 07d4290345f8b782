package com.nordelor.book.reader;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.BookParser;
import com.nordelor.book.parse.CBTxtParser;
import com.nordelor.book.parse.ParseCallback;
import com.nordelor.book.parse.ParserCache;
import com.nordelor.book.parse.index.TextIndexer;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.ChapterIndex;
import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.book.readerui.BookPage;
import com.nordelor.book.readerui.PageListener;
import com.nordelor.book.readerui.Repaintable;
import com.nordelor.book.readerui.ReaderPosition;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.bookcase.Page_bookcase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.pdfdroid.PdfViewerActivity;

/**
 * Singleton whose own request fields hold the position of the book on screen. Each open builds a
 * separate ReaderRequest.
 */
public class ReaderController extends ReaderRequest implements PageListener,Repaintable {
	private static ReaderController instance;
	/**
	 * Handler running on the reader's background thread
	 */
	private ReaderHandler handler;
	/**
	 * function interface defined by upper layer module
	 */
	public ReaderHost store;

	/**
	 * Bookmarks of the open book
	 */
	TextGroup bookmarks;
	
	ItemGroup noteList;

	/**
	 * True after loading is successful
	 */
	boolean bookOpen = false;

	/**
	 * Index page number for text file
	 */
	TextIndexer indexer = null;

	HandlerThread handlerThread = null;

	/**
	 * Thread loading the currently requested position
	 */
	StartThread startThread = null;

	private boolean initialized = false;

	boolean fullScreen = false;

	private ReaderController() {
		initMode(this);
		startHandler();
	}

	/**
	 * Runs once. Handler messages are processed on this background looper, not on the caller's
	 * thread.
	 */
	private void startHandler() {
		if (!initialized) {
			handlerThread = new HandlerThread("GReaderControl");
			handlerThread.start();

			handler = new ReaderHandler(this,handlerThread.getLooper());
			initialized = true;
		}
	}

	private void clearPending() {
	}

	public static ReaderController getInstance() {
		if (instance == null) {
			instance = new ReaderController();
		}
		return instance;
	}

	public void setStore(ReaderHost store) {
		this.store = store;
	}

	/**
	 * Get the current book being loaded
	 * */
	public int getBookId() {
		return bookId;
	}

	public int getFileType() {
		return fileType;
	}

	public PageController getMode() {
		return mode;
	}

	/**
	 * -2 marks no book, and -1 marks an unset type or position.
	 */
	public void resetState() {
		bookId = -2;
		path = null;
		fileType = -1;
		progress = -1;
		pageNo = -1;
		paraIndex = -1;
		charOffset = -1;
	}

	/**
	 * Request to display the reading page according to page, paragraph and character offset.
	 * A PDF file is opened in the PDF viewer instead.
	 * @param bookId
	 * @param path The full path of the book file on the device includes the path and file name
	 * @param fileType type of ebook format
	 * @param pageNo page or chapter index
	 * @param paraIndex Paragraph index
	 * @param charOffset character offset inside the chapter, used instead of paraIndex when not negative
	 * */
	public void openBook(int bookId, String path, int fileType, int pageNo, int paraIndex, int charOffset) {
		// Paired with endUpdate. Below, the missing-PDF branch calls it, and for other formats
		// StartThread calls it when loading ends, whatever the outcome.
		beginUpdate();
		// A PDF has no loading thread, so its position is stored on the controller directly. The
		// viewer is started for result with request code 1, and zoom is passed only when the book
		// has a database record.
		if (4 == fileType) {// PDF
			clearPending();
			this.bookId = bookId;
			this.path = path;
			this.fileType = fileType;
			this.pageNo = pageNo;
			this.paraIndex = paraIndex;
			this.charOffset = charOffset;

			File file = new File(path);
			if (!file.exists()) {
				endUpdate();
				reportFileStatus(path);
			} else {
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra("pageno", pageNo);
				intent.putExtra("bookid", bookId);
				Book book = BookDatabase.getInstance().getBook(bookId);
				if (book != null) {
					intent.putExtra("zoom", book.scale);
				}
				intent.setClass(MyBookActivity.instance, PdfViewerActivity.class);
				MyBookActivity.instance.startActivityForResult(intent, 1);
			}
		} else {
			// Loads into a fresh request with its own mode, so the position on screen stays
			// untouched until applyRequest copies the result in. That happens only when loading
			// succeeds and was not cancelled.
			ReaderRequest request = new ReaderRequest();
			request.initMode(this);

			startHandler();
			PageLayout2.getInstance().configure(ReaderSettings.fontSize, ReaderSettings.contentWidth, ReaderSettings.contentHeight, ReaderSettings.lineSpacing);
			request.bookId = bookId;
			request.fileType = fileType;
			request.path = path;
			// -1 makes loadPage use pageNo, paraIndex and charOffset instead of progress.
			request.progress = -1f;
			request.pageNo = pageNo;
			request.paraIndex = paraIndex;
			request.charOffset = charOffset;
			startThread = new StartThread(this, request);
			startThread.start();
		}
	}
	/**
	 * Request to display the reading page according to the book reading progress
	 * @param bookId
	 * @param path The full path of the book file on the device includes the path and file name
	 * @param fileType type of ebook format
	 * @param progress reading progress, clamped to 0..1
	 * */
	public void openBookAt(int bookId, String path, int fileType, float progress) {
		startHandler();
		PageLayout2.getInstance().configure(ReaderSettings.fontSize, ReaderSettings.contentWidth, ReaderSettings.contentHeight, ReaderSettings.lineSpacing);
		beginUpdate();
		
		// Clamps progress to 0..1 using a ten-thousandths scale. For example, 1.2 gives 12000, so
		// progress becomes 1, and -0.3 gives -3000, so progress becomes 0. In-range values are
		// kept unscaled.
		int ms = (int) (10000 * progress);
		if(ms<0){
			progress=0;
		}else if(ms>10000){
			progress=1f;
		}
		
		ReaderRequest request = new ReaderRequest();
		request.initMode(this);

		request.bookId = bookId;
		request.fileType = fileType;
		request.path = path;
		request.progress = progress;

		startThread = new StartThread(this, request);
		startThread.start();
	}

	/**
	 * Go to the given page of the open book
	 *  */
	public void goToPage(int pageNo) {
		// Non-PDF books reopen at the chapter start, since charOffset 0 selects
		// getChapterItem(pageNo, 0).
		if (4 == fileType) {
			BaseViewerActivity.mainActivity.gotoCatalogItem(pageNo);
		} else {
			openBook(bookId, path, fileType, pageNo, 0, 0);
		}
	}

	public int getCurrentPage() {
		if (4 != fileType && mode != null) {
			return mode.getPageCount();
		}
		return -1;
	}

	/**
	 * Request to display the reading page according to the book page
	 * */
	public void goToPosition(int pageNo, int paraIndex, int charOffset) {
		if (4 == fileType) {
			BaseViewerActivity.mainActivity.gotoPage(pageNo);
		} else {
			openBook(bookId, path, fileType, pageNo, paraIndex, charOffset);
		}
	}

	/**
	 * Request to display the reading page according to the reading progress
	 * @param progress reading progress in case of stored in database
	 * */
	public void goToProgress(float progress) {
		openBookAt(bookId, path, fileType, progress);
	}

	/**
	 * Returns the table of contents
	 * */
	public List getPages() {
		if (4 == fileType) {
			return BaseViewerActivity.mainActivity.getPdfDocument().getOutlineTitles();
		} else {

			BookParser parser = mode.pageFitter;
			if (parser != null) {
				ChapterIndex contents = parser.getContents();
				if (contents != null) {
					return contents.items;
				}
			}
			return null;
		}
	}

	public void cancelLoad() {
		// Inform page segmentation thread to stop
		if (startThread != null) {
			startThread.cancelled = true;
			startThread = null;
		}
	}

	public void closeBook() {
		if (bookOpen) {
			bookOpen = false;
			mode.layoutChanged();
			stopMode();
			resetState();
		}
	}

	final void stopMode() {
		mode.clearPages();
	}


	/**
	 * Load the paging parser into involved PageMode
	 * @param bookId
	 * @param path path to book file
	 * @param fileType  type of ebook format
	 * @param parser old parser
	 * @return return new parser after loading if old parser do not match current book
	 */
	static BookParser loadParser(int bookId, String path, int fileType, BookParser parser) {
		// Reuses the given parser when it belongs to the same book; otherwise it asks the cache. A
		// null result is reported and returned.
		if (parser == null || parser.bookId != bookId) {
			parser = ParserCache.getInstance().getParser(bookId, fileType, path);
			if(parser == null){
				getInstance().reportFileStatus(path);
			}
		}
		return parser;
	}


	/**
	 * Called in the paging thread, load the paging parser according to BookMode attribute
	 * @param taskState Save current paging state
	 * @return True<br>
	 * False you need to abandon the scan of the file
	 */
	static boolean loadPage(ReaderRequest taskState) {
		// Lookup order: progress when it is not negative. Otherwise the chapter plus character
		// offset when charOffset is not negative, else the chapter plus paragraph. Then fall back
		// to the start of the requested chapter, then to the start of the book. If nothing is
		// found, the file status is reported and false is returned.
		taskState.mode.pageFitter = loadParser(taskState.bookId, taskState.path, taskState.fileType, taskState.mode.pageFitter);

		if (taskState.mode.pageFitter != null) {
			BlockInfo firstNode;
			if (taskState.progress >= 0) {
				firstNode = taskState.mode.pageFitter.getItemByProgress(taskState.progress);
			} else {
				if (taskState.charOffset >= 0) {
					firstNode = taskState.mode.pageFitter.getChapterItem(taskState.pageNo, taskState.charOffset);
				} else {
					firstNode = taskState.mode.pageFitter.getItem(taskState.pageNo, taskState.paraIndex);
				}

				if (firstNode == null) {
					firstNode = taskState.mode.pageFitter.getChapterItem(taskState.pageNo, 0);
				}

				if (firstNode == null) {
					firstNode = taskState.mode.pageFitter.getChapterItem(0, 0);
				}
			}

			if (firstNode == null) {
				getInstance().reportFileStatus(taskState.path);
				return false;
			}

			return taskState.mode.isShown(firstNode);
		}
		return false;
	}

	/** Copies the loaded request into this controller and starts rendering it */
	final void applyRequest(ReaderRequest request) {
		// Runs on the loading thread. bookOpen is set first because ReaderHandler drops every
		// message while it is false, so the render message sent below would otherwise be lost.
		// Bookmarks are reloaded only when the cached group belongs to another book.
		bookOpen = true;
		this.bookId = request.bookId;
		this.path = request.path;
		this.fileType = request.fileType;

		this.progress = request.progress;
		this.pageNo = request.pageNo;
		this.paraIndex = request.paraIndex;
		this.charOffset = request.charOffset;
		this.mode = request.mode;

		if (bookmarks == null || bookmarks.id != this.bookId) {
			bookmarks = store.getChapter(bookId);
		}

		persistState();
		handler.sendEmptyMessage(ReaderHandler.MSG_RENDER);

		/**Catalog corresponding to TXT**/
		if (2 == fileType) {
			CBTxtParser parser = (CBTxtParser) mode.pageFitter;
			if (!parser.isFinished()) {
				if (indexer == null) {
					indexer = new TextIndexer(store.getContext(), parser);
				}

				indexer.startIndexing(path, parser.getEncoding(),
						parser.getOffset(), bookId, parser,  null);
			}
		}
	}

	public float getProgress() {
		return mode.getOffset();
	}

	public void setListener(ParseCallback listener) {
		BookParser parser = mode.pageFitter;
		if (parser != null && fileType == 2) {
			CBTxtParser txtParser = (CBTxtParser) parser;
			if (!txtParser.isFinished()) {
				txtParser.setListener(listener);
			}
		}
	}

	/**
	 * Reads up to 40 bytes. Returns null when fewer than 3 are read, including an empty file (read
	 * returns -1). If opening or reading throws, the unfilled buffer is returned.
	 */
	public byte[] readHeader() {
		byte[] buf = new byte[40];
		FileInputStream fis = null;
		int len = 0;
		try {
			fis = new FileInputStream(path);
			len = fis.read(buf);
			if (len < 3) {
				buf = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return buf;
	}

	public String getText() {
		BookParser parser = mode.pageFitter;
		if (parser != null && parser.format == 2) {
			CBTxtParser txtParser = (CBTxtParser) parser;
			String encoding = txtParser.getEncoding();
			return encoding;
		}
		return null;
	}

	/**
	 * No-op when the encoding is equal ignoring case. The encoding and file length are changed
	 * before openBookAt, so the reload decodes with the new encoding. Indexing is cancelled and
	 * restarted from offset 0 before openBookAt, so the loading thread finds the parser reset.
	 */
	public void changeEncoding(String encoding) {
		BookParser parser = mode.pageFitter;
		if (parser != null && parser.format == 2) {
			CBTxtParser txtParser = (CBTxtParser) parser;
			if (!txtParser.getEncoding().equalsIgnoreCase(encoding)) {
				float progress = mode.getMaxOffset();
				// -1 means the mode has no offset, so the stored readTime of the book is used.
				if (progress == -1) {
					Book book = BookDatabase.getInstance().getBookByPath(path);
					if (book != null) {
						progress = book.readTime;
					}
				}

				txtParser.setEncoding(encoding);
				txtParser.refreshFileLength();

				if (indexer == null) {
					indexer = new TextIndexer(store.getContext(), txtParser);
				}
				indexer.cancel();
				txtParser.setOffset(0);
				txtParser.reset();
				indexer.startIndexing(path, txtParser.getEncoding(),
						0L, bookId, txtParser, null);
				openBookAt(bookId, path, fileType, progress);
			}
		}
	}

	public TextGroup getBookmarks() {
		if (isFullScreen()) {
			return org.lanreren.pdfdroid.PdfContext.getInstance().getBookmarkList();
		}
		return bookmarks;
	}

	public final ItemGroup getNoteList() {
		return noteList;
	}

	public void nextPage() {
		mode.onPause();
	}

	public void pauseReading() {
		if (bookOpen && mode != null) {
			mode.layoutChanged();
		}
	}

	public void resumeReading() {
		mode.onStop();
	}
	/**
	 * Stores 1 or 0 for whether bookmarks exist, both in the database and on the bookcase page.
	 */
	public void updateBookcase() {
		if(getInstance().hasBookmarks()){
			BookDatabase.getInstance().updateExistBookmark(getInstance().bookId, 1);
			Page_bookcase.updateSortOrder(getInstance().bookId,1);
		}else{
			BookDatabase.getInstance().updateExistBookmark(getInstance().bookId, 0);
			Page_bookcase.updateSortOrder(getInstance().bookId,0);
		}
	}

	public void clearBookmarks() {
		store.removeItem(bookmarks.id);
		bookmarks.clear();
		mode.onResume();
		mode.onCreate();
		
		updateBookcase();
	}

	public void clearNotes() {
		store.showPage(noteList.id);
		noteList.clear();
		mode.refresh();
		store.close();
	}

	public boolean hasBookmarks() {
		return bookmarks != null && bookmarks.items != null && bookmarks.items.size() > 0;
	}

	public void removeBookmark(TextItem item) {
		store.goToPage(item.id);

		for (int i = 0; i < bookmarks.items.size(); i++) {
			if (((TextItem) bookmarks.items.get(i)).id == item.id) {
				bookmarks.removeAt(i);
			}
		}

		mode.onResume();
		mode.onChapterLoaded(item);
		
		updateBookcase();
	}

	public void removeBookmarkAt(int idx) {
		store.goToPage(((TextItem) bookmarks.items.get(idx)).id);
		TextItem item = (TextItem) bookmarks.items.get(idx);
		bookmarks.removeAt(idx);
		mode.onResume();
		mode.onChapterLoaded(item);
		updateBookcase();
		
	}

	/**
	 * Render, load and general messages are dropped first because they were queued for the mode
	 * being replaced. Each cast assumes the current mode is the other kind.
	 */
	public void switchMode(int newMode, int direction) {
		handler.removeMessages(ReaderHandler.MSG_RENDER);
		handler.removeMessages(ReaderHandler.MSG_LOAD);
		handler.removeMessages(ReaderHandler.MSG_GENERAL);
		switch (newMode) {
		case 0:
			if (1 == direction) {
				PageListController oldPage = (PageListController) mode;
				mode = new PageLayout(this);
				PageController.loadFrom(oldPage, (PageLayout) mode);
			}else{
				persistState();
			}
			break;
		case 1:
			if (2 == direction || 0 == direction) {
				PageLayout oldPage = (PageLayout) mode;
				mode = new PageListController(this);
				PageListController newPage = (PageListController) mode;
				oldPage.listener.refresh();
				PageController.saveTo(oldPage, newPage);	
			}
			break;
		case 2:
			if (1 == direction) {
				PageListController oldPage = (PageListController) mode;
				mode = new PageLayout(this);
				PageController.loadFrom(oldPage, (PageLayout) mode);
			}else{
				persistState();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any queued MSG_ADJUST is removed and one is put at the front, so repeated calls collapse
	 * into one relayout that runs before queued load and render work.
	 */
	public void requestRedraw() {
		PageLayout2.getInstance().configure(ReaderSettings.fontSize, ReaderSettings.contentWidth, ReaderSettings.contentHeight, ReaderSettings.lineSpacing);
		handler.removeMessages(ReaderHandler.MSG_ADJUST);
		Message message = handler.obtainMessage();
		message.what = ReaderHandler.MSG_ADJUST;
		handler.sendMessageAtFrontOfQueue(message);
	}

	public String getBookName() {
		return store.getName(bookId);
	}

	@Override
	public void onPageChanged(int newIdx, int total) {
	}

	/**
	 * Mode index 1 is only ever a PageLayout (see initMode), so the cast holds.
	 */
	@Override
	public void onNoteChanged(int idx, String note) {
		setNoteText(idx, note);
		store.pause();
		if (mode.index == 1) {
			((PageLayout) mode).listener.loadPage(idx, note);
		}
	}
	
	public void updateProgress(int b,float p){
		this.saveProgress(bookId, b, 0,"", p,0);
	}
	
	/**
	 * updateBookcase must run before closeBook, because closeBook resets bookId to -2.
	 */
	public void resetBook(){
		updateBookcase();
		closeBook();
		ParserCache.getInstance().releaseAll();
	}
	
	public void setFullScreen(boolean b) {
		this.fullScreen = b;
	}
	
	public void clearFileType(){
		fileType = -1;
	}
	
	public void saveScrollPosition(float pos){    
		// save current scroll pos
		store.setLineSpacing(bookId, pos);
	}
	
	public boolean isFullScreen(){
		return this.fullScreen;
	}
	
	@Override
	public void refresh(){
		cancelLoad();
	}
	
	public void beginUpdate() {
		store.clearCache();
	}

	public void endUpdate() {
		store.reset2();
	}

	void persistState() {
		store.refresh();
	}

	void saveProgress(int bookId, int idx, int offset, String text, float offset1, int total) {
		store.updateTextItem(bookId, idx, offset, text,offset1,total);
	}

	/**
	 * Relayout is queued only while bookId is not below -1. After resetState (bookId -2), only the
	 * layout setting changes.
	 */
	public void setTypeface(Typeface typeface) {
		PageLayout2.getInstance().setTypeface(typeface);
		if(bookId>=-1){
			handler.removeMessages(ReaderHandler.MSG_ADJUST);
			Message message = handler.obtainMessage();
			message.what = ReaderHandler.MSG_ADJUST;
			handler.sendMessageAtFrontOfQueue(message);
		}
	}

	public void setFontSize(int fontSize) {
		PageLayout2.getInstance().setTextSize(fontSize);
		if(bookId>=-1){
			handler.removeMessages(ReaderHandler.MSG_ADJUST);
			Message message = handler.obtainMessage();
			message.what = ReaderHandler.MSG_ADJUST;
			handler.sendMessageAtFrontOfQueue(message);
		}
	}

	void queueAdd(BlockInfo item) {
		Message message = handler.obtainMessage();
		message.obj = item;
		message.what = ReaderHandler.MSG_ADD;
		handler.sendMessage(message);
	}

	void queueRemove(BlockInfo item) {
		Message message = handler.obtainMessage();
		message.obj = item;
		message.what = ReaderHandler.MSG_REMOVE;
		handler.sendMessage(message);
	}

	/**
	 * Goes to the front of the queue, ahead of pending load and render steps, unlike queueAdd and
	 * queueRemove.
	 */
	void queueTask(PageItem task, BookPage taskPage, int idx) {
		Message message = handler.obtainMessage();
		message.what = ReaderHandler.MSG_GENERAL;
		message.obj = new PageHandle(task, taskPage, idx);
		handler.sendMessageAtFrontOfQueue(message);
	}

	void scheduleNextChunk() {
		handler.sendEmptyMessage(ReaderHandler.MSG_LOAD);
	}

	void scheduleRender() {
		handler.sendEmptyMessage(ReaderHandler.MSG_RENDER);
	}

	void showLoadFailed() {
		saveSetting(3000, 2);
	}

	void showLoadCanceled() {
		saveSetting(3000, 3);
	}
	void saveSetting(int id, int offset) {
		store.setPadding(id, offset);
	}

	/**
	 * For paths under /sdcard/, an unmounted card closes the book with event 5 without checking
	 * the file. Otherwise a missing or non-regular file closes it with event 0 (file_notexist) and the path.
	 */
	void verifyFile(String path) {
		if (path.indexOf("/sdcard/") >= 0 && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			getInstance().closeBook();
			store.sendEvent(5, new Object[] {});
		} else {
			File file = new File(path);
			if (!file.exists() || !file.isFile()) {
				getInstance().closeBook();
				store.sendEvent(0, new Object[] { path });
			}
		}
	}
	
    /**
     * Posts arg 0 when the file is missing or not a regular file, and 1 when it exists. A null
     * path posts nothing.
     */
    private void reportFileStatus(String filePath){
    	if(filePath != null){
    		File file = new File(filePath);
    		if(!file.exists() || !file.isFile()){
    			store.postEvent(15000, 0, new Object[] { filePath });
    		}else{
    			store.postEvent(15000, 1, new Object[] { filePath });			
    		}
    	}
    }
	
	public void setNoteText(int id, String txt) {
		ContentItem item = findNote(id);
		if (item != null) {
			store.setTitle(id, txt);
			item.extra = txt;
			mode.loadPage(id, txt);// refresh the note label
		}
	}
	public void setNoteColor(int id, int color) {
		ContentItem item = findNote(id);
		if (item != null) {
			store.setBounds(id, color);
			item.height = color;
			mode.scrollToRange(id, color);
		}
	}
	/**
	 * Linear scan returning the first match, or null when the list is not loaded.
	 */
	public ContentItem findNote(int id) {
		if (noteList != null && noteList.items != null) {
			for (ContentItem item : (List<ContentItem>) noteList.items) {
				if (item.id == id) {
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Each id is hidden in the store even when it has no list entry. Only the first matching note
	 * is removed. The break is needed because removing inside the for-each loop would otherwise
	 * throw ConcurrentModificationException on the next step.
	 */
	public void removeNotes(List idList) {
		if (idList != null && noteList != null && noteList.items != null) {
			List<ContentItem> notes = noteList.items;
			for (Integer id : (List<Integer> ) idList) {
				store.hideLayer(id);
				int idx = 0;
				for (ContentItem item : notes) {
					if (item.id == id.intValue()) {
						notes.remove(idx);
						break;
					}
					idx++;
				}
			}
		}
	}
	
	public void removeNote(int id) {
		if (noteList != null && noteList.items != null) {
			List<ContentItem> notes = noteList.items;
			store.hideLayer(id);
			int idx = 0;
			for (ContentItem item : notes) {
				if (item.id == id) {
					notes.remove(idx);
					break;
				}
				idx++;
			}
			mode.scrollTo(id);
			store.pause();
			store.setProgress(id);
		}
	}
	
	/**
	 * The store insert comes first to obtain the id. When no list is loaded yet, it is fetched for
	 * this.bookId and the new bookmark is looked up in it, or null when it is not there.
	 */
	TextItem addBookmark(int bookId, int chapterIdx, int paraIdx, String text, float position, int len) {
		int id = store.addTextItem(bookId, chapterIdx, paraIdx, text,position, len);
		TextItem bookmarkItem = null;

		if (bookmarks != null) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timeStamp = fmt.format(new Date(System.currentTimeMillis()));
			bookmarkItem = new TextItem(id, text, timeStamp, chapterIdx, paraIdx,position,len);
			bookmarks.items.add(bookmarkItem);
		} else {
			// The loaded list already holds the bookmark just stored, found by its id.
			bookmarks = store.getChapter(this.bookId);
			if (bookmarks != null) {
				for (int i = 0; i < bookmarks.items.size(); i++) {
					if (((TextItem) bookmarks.items.get(i)).id == id) {
						bookmarkItem = (TextItem) bookmarks.items.get(i);
					}
				}
			}
		}
		updateBookcase();
		return bookmarkItem;
	}

	/**
	 * The cast keeps the low 32 bits of the millisecond clock, so the id can be negative, and two
	 * notes made in the same millisecond share one. The note is written to the store even when no
	 * in-memory list could be loaded.
	 */
	public ContentItem addNote(String text, int index, int paraOffset,int charOffset,int pageIdx,int pageOffset, int start, int color, String note,ReaderPosition location) {
		float offset = mode.getOffset();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStamp = fmt.format(new Date(System.currentTimeMillis()));
		int id = (int) System.currentTimeMillis();
		ContentItem noteItem = new ContentItem(id, text, timeStamp, index, paraOffset,charOffset,offset,pageIdx,pageOffset,start, color, note);
		if (noteList != null) {
			noteList.items.add(noteItem);
		} else {
			noteList = store.getParagraph(bookId);
			if (noteList != null) {
				noteList.items.add(noteItem);
			}
		}
	
		if (1 == mode.index) {
			((PageLayout) mode).highlightRange(location, id, color, note);
		}

		store.addItem(id, bookId, text, index, paraOffset,charOffset,offset,pageIdx,pageOffset,start, color, note);
		return noteItem;
	}
}
