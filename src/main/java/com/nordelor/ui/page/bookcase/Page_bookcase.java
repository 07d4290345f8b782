/*
 * A bookshelf page that shows the user's books either as a grouped list (style 0) or as a grid
 * paged nine books at a time (style 1). The book lists are static and shared by every instance:
 * reloadBooks fills shelfBooks and gridBooks from BookDatabase, and cachedBooks supplies reused
 * instances for books with progress 1. Switching style tears the old view down before the new one
 * is built. Actions that arrive as a position on screen are turned into a list index, adding
 * currentPage*9 in grid mode. A receiver for finished downloads is registered while the page is
 * attached to a window.
 */
package com.nordelor.ui.page.bookcase;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelor.ui.page.BookManager;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookItem;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MenuBookInfo;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ireader.IReaderDownLoadService;
import com.nordelor.ui.controller.CoverCache;
import com.nordelor.ui.controller.CoverListener;
import com.nordelor.ui.page.bookManager.GroupListView;
import com.nordelor.ui.page.bookManager.ManageBookList;
import com.nordelor.ui.page.bookManager.Page_bookManager;
import com.nordelor.ui.page.bookManager.Style_Group;
import com.nordelor.ui.page.bookcase.gridpage.BookcaseLayout;
import com.nordelor.ui.page.bookcase.gridpage.CoverLoadThread2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class Page_bookcase extends LinearLayout implements CoverListener{
	
	public Style_Group styleGroup;
	public Style_Grid styleGrid;
	// 0: group list, 1: grid (9 books per page)
	public static int viewStyle = 1;
	private Context context;
	private AttributeSet attribute;
	/**
	 * Holds only books whose progress is not 1. The group view, getBooks and the cover cache read
	 * from it.
	 */
	public static ArrayList<BookItem> shelfBooks = new ArrayList<BookItem>();
	/**
	 * Holds every book. Books with progress 1 come first, so grid positions and the page
	 * arithmetic index into this list.
	 */
	public static ArrayList<BookItem> gridBooks = new ArrayList<BookItem>();
	/**
	 * Book instances that reloadBooks reuses in place of fresh database rows. Each entry's
	 * bookSkin is stopped before the entry is removed.
	 */
	public static ArrayList<Book> cachedBooks = new ArrayList<Book>();
	public static boolean autoRefresh = true;
	public static boolean pendingDelete = false;
	/**
	 * saveToDownloads uses this as the target directory for downloaded books.
	 */
	public static String downloadPath =  File.separator + "sdcard/GOBook/DownLoad";
	/** The group whose books the search page lists ("default group" row, bookId 0). */
	public static final int DEFAULT_GROUP = 0;
	/** False while a finger is on the letter strip. */
	public static boolean touchReleased = true;
	private DownloadCompleteReceiver bookReceiver;
	
	/**
	 * Order matters: initStyle loads the skin images, setViewStyle(…, true) rebuilds the lists and
	 * the view, and initCoverCache then queues covers from the freshly filled shelfBooks.
	 */
	public Page_bookcase(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		this.attribute = attrs;
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		initStyle();
		setViewStyle(viewStyle, true);
		initCoverCache();
	}
	
	/** The download-finished receiver lives while the page is on screen; release() unregisters it. */
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The null check stops a second registration when the view is reattached. release() sets
		// the field back to null, so the next attach registers again.
		if(bookReceiver == null){
			IntentFilter filter = new IntentFilter(IReaderDownLoadService.downloadFinishAction);
			bookReceiver = new DownloadCompleteReceiver(this);
			getContext().registerReceiver(bookReceiver, filter);
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		release();
		super.onDetachedFromWindow();
	}
	
	
	/**
	 * Loads the drawables for the current viewStyle only. Any other value loads nothing.
	 */
	public void initStyle(){
		switch(viewStyle){
		case 1:
			Style_Grid.loadSkinImages(context);
			break;
		case 0:
			Page_bookManager.loadDrawables(context);
			break;
		}
	}
	
	public void setViewStyle(int style, boolean refresh){
		// resetView runs while viewStyle still holds the previous style; it releases that view,
		// removes every child view and clears shelf covers before the new style's view is built.
		resetView(style);		
		viewStyle = style;
		// Cover loads still queued for the view being left are dropped.
		CoverLoadThread2.clearQueue();
		initStyle();
		// With refresh false the static lists keep their current contents.
		if(refresh){
			reloadBooks();
		}
		switch(style){
		case 1:
			createGridView();
			refreshCurrentPage();
			break;
		case 0:
			createGroupView();
			break;
		}
		MyBookActivity act = MyBookActivity.instance;
		if(act != null && act.titleView != null){
			act.titleView.refreshView();
		}
	}
	
	/**
	 * A new grid always starts at page 0 and is built over gridBooks.
	 */
	private void createGridView(){
		styleGrid = new Style_Grid(context, attribute, this);
		LayoutParams parent_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		styleGrid.setLayoutParams(parent_params);
		styleGrid.setBookList(gridBooks, 0);
		addView(styleGrid);
	}
	
	/**
	 * Needs MyBookActivity.getInstance() to be non-null for its inflater. bindViews runs after the
	 * view has been added.
	 */
	private void createGroupView(){
		MyBookActivity act = MyBookActivity.getInstance();
		styleGroup = (Style_Group) ((LayoutInflater)act.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_style_group, null);
		addView(styleGroup);
		styleGroup.bindViews();
	}
	
	/**
	 * Only shelf books whose width is still 0 are queued. resetChapterState sets width to 1, so
	 * those books are skipped here.
	 */
	public void initCoverCache(){
		CoverCache.clear();
		if(shelfBooks != null){
			for(int i=0; i<shelfBooks.size(); i++){
				Book book = (Book) shelfBooks.get(i);
				if(book != null){
					if(book.width == 0){
						CoverCache.add(book);
					}
				}
			}
		}
		CoverCache.getInstance().startLoading();
	}
	
	public static void reloadBooks(){
		ArrayList books = (ArrayList) BookDatabase.getInstance().getAllBooks();
		// Sorting happens before the split, and progress 1 books go to the front in name order.
		// Sorted A(1), B, C(1) gives grid A, C, B and shelf B.
		Collections.sort(books, new BookNameComparator());
		if(books != null){
			gridBooks.clear();
			shelfBooks.clear();
			// netCount is the insertion point for the next progress-1 book. Each one goes right
			// after the previous one, so they stay in sorted order at the head of the grid.
			int netCount = 0;
			for(int i=0; i<books.size(); i++){
				Book book = (Book) books.get(i);
				if(book.progress == 1){
					// these books go to the front of the grid only, preferring the cached instance
					Book temp = findInCache(book);
					if(temp != null){
						gridBooks.add(netCount++, temp);
					}else{
						gridBooks.add(netCount++, book);
					}
				}else{
					shelfBooks.add(book);
					gridBooks.add(book);
				}
			}
		}
		
	}
	
	/** The shelf books of one group, sorted by initial, with letter headers. */
	public static ArrayList getBooks(int group){
		ArrayList books = new ArrayList();
		for(int i=0; i<shelfBooks.size(); i++){
			Book book = (Book) shelfBooks.get(i);
			// Filters on bookcaseId, not groupId. The result is sorted by mode 0 and given section
			// headers.
			if(book.bookcaseId == group){
				books.add(book);
			}
		}
		return sortAndIndex(books);
	}
	
	public static ArrayList sortAndIndex(ArrayList allBooks){
		ArrayList nameIndexer = null;
		// A null list gives a null result and no sorting.
		if(allBooks != null){
			nameIndexer = BookSorter.getInstance().sortByMode(0, allBooks);
			nameIndexer = BookSectionIndexer.buildSections(nameIndexer);
		}
		return nameIndexer;
	}
	
	/**
	 * Despite the name, this resolves the book and hands it to removeBook. In grid mode index is a
	 * position on the current page, so page 2, position 4 becomes gridBooks index 22. Any other
	 * viewStyle leaves book null, and nothing happens.
	 */
	public void openBookItem(int index, boolean delete_file){
		Book book = null;
		BookItem item;
		switch(viewStyle){
		case 0:
			item = (BookItem) ManageBookList.allItems.get(index);
			book = (Book) item;
			break;
		case 1:
			index += styleGrid.slideLayout.getCurrentPage() * 9;
			item = gridBooks.get(index);
			book = (Book) item;
			break;
		}
		removeBook(book, delete_file);
	}
	
	public void openBookByPath(String path, boolean delete_file){
		if(path == null)
			return;
		Book book = null;
		switch(viewStyle){
		case 0:
			// The first item of kind 0 whose bookPath equals path wins. With no match book stays
			// null and removeBook does nothing.
			for(int i=0; i<ManageBookList.allItems.size(); i++){
				BookItem bt = (BookItem) ManageBookList.allItems.get(i);
				if(bt.kind == 0 && path.equals(((Book)bt).bookPath)){
					book = (Book) bt;
					break;
				}
			}
			break;
		case 1:
			for(int i=0; i<gridBooks.size(); i++){
				BookItem bt = gridBooks.get(i);
				if(bt.kind == 0 && path.equals(((Book)bt).bookPath)){
					book = (Book) bt;
					break;
				}
			}
			break;
		default:
			return;
		}
		removeBook(book, delete_file);
	}
	
	/**
	 * Steps in order: for a progress-1 book, drop its cached instance and delete its cover file.
	 * Then delete the database row, remove it from the lists and refresh, optionally delete the
	 * book file, and finally start a BookLoadThread for it.
	 */
	private void removeBook(Book book, boolean delete_file){
		if(book != null){		
			if(book.progress == 1 && cachedBooks != null){
				removeFromCache(book);
				deleteFile(book.coverPath);
			}
			BookDatabase.getInstance().deleteBook(book.bookId);
			removeBooks(null, book);
			if(delete_file){
				File file = new File(book.bookPath);
				if(file != null && file.exists()){
					file.delete();
				}
			}
			BookLoadThread bookLoader = new BookLoadThread(this, book);
			bookLoader.start();
		}
	}
	
	public void removeBooks(ArrayList<Book> bookSet, Book book){
		// A null book means bookSet is used and must then be non-null. The view refreshes once,
		// after all removals.
		if(book == null){
			for(int i=0; i<bookSet.size(); i++){
				removeFromShelf(bookSet.get(i));
			}
		}else{
			removeFromShelf(book);
		}
		refreshBooks();
	}
	
	/**
	 * Removes matching entries from shelfBooks, then from gridBooks, then runs the single-match
	 * shelf removal.
	 */
	private void removeFromShelf(Book book){
		for(int j=0; j<shelfBooks.size(); j++){
			if(book.bookId == ((Book) shelfBooks.get(j)).bookId){
				shelfBooks.remove(j);
			
			}
		}
		removeFromGrid(book);
		removeFromShelfList(book);
	}

	private void removeFromGrid(Book book){
		for(int j=0; j<gridBooks.size(); j++){
			if(book.bookId == ((Book) gridBooks.get(j)).bookId){ 
				gridBooks.remove(j);
				if(styleGrid != null){
					// step back a page when the current page became empty
					int page = styleGrid.slideLayout.getCurrentPage();
					// Example: 19 books on page 2 (indices 18 to 26). Removing one leaves 18, 18 %
					// 9 == 0 and 18 / 9 == 2 == page, so the grid moves to page 1.
					if(gridBooks.size() != 0 && gridBooks.size()%9 == 0 && page > 0){
						if(page == gridBooks.size()/9){
							styleGrid.slideLayout.setCurrentPage(page - 1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stops at the first entry with a matching bookId.
	 */
	private void removeFromShelfList(Book book){
		for(int j=0; j<shelfBooks.size(); j++){
			if(book.bookId == ((Book) shelfBooks.get(j)).bookId){
				shelfBooks.remove(j);
				break;
			}
		}	
	}
	
	/**
	 * Not yet selected: marks it, sets lastRead to 1, posts message 8 and starts saving. Otherwise
	 * the flags are cleared and any running bookSkin is stopped.
	 */
	private void toggleDownload(Book book){
		if(!book.selected){
			book.selected = true;
			book.lastRead = 1;
			MyBookActivity.mainScreen.postMessage(8);
			saveToDownloads(book);
		}else{
			book.lastRead = 0;
			MyBookActivity.mainScreen.postMessage(8);
			book.selected = false;
			if(book.bookSkin != null){
				book.bookSkin.stop();
			}
		}
	}
	
	public void removeFromCache(Book book){
		for(int i=0; i<cachedBooks.size(); i++){
			if(cachedBooks.get(i).bookId == book.bookId){
				Book b = cachedBooks.get(i);
				b.bookSkin.stop();
				cachedBooks.remove(b);
			}
		}
	}
	
	/**
	 * Only an existing regular file is deleted. A directory or a missing path is left untouched.
	 */
	public void deleteFile(String path){
		File file = new File(path);
		if(file.exists() && file.isFile()){
			file.delete();
		}
	}
	
	public void clearCache(){
		for(int i=0; i<cachedBooks.size(); i++){
			Book book = cachedBooks.get(i);
			book.bookSkin.stop();
			cachedBooks.remove(book);
			// Each removal shifts the list left, so i-- keeps the loop at index 0 until the list
			// is empty.
			i--;
		}
	}
	
	/**
	 * Returns the first cached book with the same bookId, or null if there is none.
	 */
	private static Book findInCache(Book book){
		Book result = null;
		for(int i=0; i<cachedBooks.size(); i++){
			if(cachedBooks.get(i).bookId == book.bookId){
				result = cachedBooks.get(i);
				break;
			}
		}
		return result;
	}
	
	private void saveToDownloads(Book book){
		String externalStorageState = Environment.getExternalStorageState(); 
		// Downloads go ahead only when external storage is mounted. Otherwise a long toast reports
		// file_save_error.
		if(externalStorageState.equals(Environment.MEDIA_MOUNTED)){
			File downloadDirectory = new File(downloadPath);
			downloadBook(downloadDirectory, book);
		}else{
			String error = MyBookActivity.getInstance().getString(R.string.file_save_error);
			Toast.makeText(MyBookActivity.getInstance(), error, Toast.LENGTH_LONG).show();
		}
	}
	
	private void downloadBook(final File filePath, final Book book){
		// Every call runs its BookDownloadTask on a new thread.
		new Thread(new BookDownloadTask(this, book, filePath)).start();
	}

	
	/**
	 * Only items of kind 0 are compared. Returns the gridBooks instance or null.
	 */
	private Book findBookById(int bookId){
		for(int i=0; i<gridBooks.size(); i++){
			BookItem item = gridBooks.get(i);
			if(item.kind == 0 && ((Book)item).bookId == bookId){
				return (Book) gridBooks.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Marks the book in the database (cover path -1, load state 1) and resets chapterCount and
	 * width in the grid list, and in the group list when a group view exists. Unless the current
	 * page type is 6, it then reloads that cover in grid mode or posts message 8.
	 */
	public void onBookRemoved(int bookId){
		BookDatabase.getInstance().updateCoverPath(bookId, -1);
		BookDatabase.getInstance().updateCoverLoadState(bookId, 1);
		resetChapterState(bookId, gridBooks);
		if(MyBookActivity.mainScreen.bookcasePage != null && 
			MyBookActivity.mainScreen.bookcasePage.styleGroup != null){
			resetChapterState(bookId, ManageBookList.allItems);
		}
		if(BookManager.getInstance().getCurrent() != null && 
				BookManager.getInstance().getCurrent().getType() != 6){
			if(viewStyle == 1){
				loadCoverFor(bookId);
			}else{
				MyBookActivity.mainScreen.postMessage(8);
			}
		}
	}
	
	/**
	 * Only the current page is searched. With page 2 and 20 books, start is 18 and end 27 is
	 * clamped to 20.
	 */
	private void loadCoverFor(int bookId){
		if(styleGrid != null && styleGrid.slideLayout != null){
			int start = styleGrid.slideLayout.getCurrentPage()*9;
			int end = start + 9;
			if(end > gridBooks.size()){
				end = gridBooks.size();
			}
			for(int i=start; i<end; i++){
				Book book = (Book) gridBooks.get(i);
				if(book.bookId == bookId){
					CoverLoadThread2.addTask(book);
					break;
				}
			}
		}
	}
	
	public void refreshCurrentPage(){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.manageBookList.refreshView();
			break;
		case 1:
			// The current page's layout is refreshed only when its index is a valid child of
			// slideLayout.
			if(styleGrid.slideLayout.getCurrentPage() >= 0 && 
				styleGrid.slideLayout.getCurrentPage() < styleGrid.slideLayout.getChildCount()){
				if(styleGrid.slideLayout.getCurrentPage() < styleGrid.slideLayout.getChildCount()){
					((BookcaseLayout) styleGrid.slideLayout.getChildAt(styleGrid.slideLayout.getCurrentPage())).refresh();	
				}
			}
			break;
		}
	}
	
	/**
	 * Only the first matching book is reset.
	 */
	private void resetChapterState(int bookId, ArrayList items){
		for(int i=0; i<items.size(); i++){
			if(((BookItem) items.get(i)).kind == 0 && 
					bookId == ((Book)items.get(i)).bookId){
				Book book = ((Book) items.get(i));
				book.chapterCount = -1;
				book.width = 1; 
				break;
			}
		}	
	}
	
	/**
	 * gridBooks is always updated. ManageBookList.allItems is updated only while the bookcase
	 * page's group view exists.
	 */
	public void updateBookInfo(int bookId, int lastChapter, int lastRead, String coverPath, 
			float readTime, String author, int height){
		updateBookInList(bookId, lastChapter, lastRead, coverPath, readTime, author, height, gridBooks);
		if(MyBookActivity.mainScreen.bookcasePage != null && 
			MyBookActivity.mainScreen.bookcasePage.styleGroup != null){
			updateBookInList(bookId, lastChapter, lastRead, coverPath, 
							 readTime, author, height, ManageBookList.allItems);
		}
	}
	
	private void updateBookInList(int bookId, int lastChapter, int lastRead, 
			String coverPath, float readTime, String author, int height, ArrayList items){
		for(int i=0; i<items.size(); i++){
			if(((BookItem) items.get(i)).kind == 0 && bookId == ((Book)items.get(i)).bookId){
				Book book = ((Book) items.get(i));
				book.lastChapter = lastChapter;
				book.lastRead = lastRead;
				book.coverPath = coverPath;
				book.readTime = readTime;
				book.author = author;
				book.height = height;
				break;
			}
		}	
	}
	
	public String getBookName(int index){
		String bookName="";
		// Page type 2 reads the bookcase lists and type 7 asks the search page. Any other type
		// returns an empty name.
		int requestId = BookManager.getInstance().getCurrent().getType();
		switch(requestId){
		case 2:
			BookItem item = null;
			switch(viewStyle){
			case 0:
				item = (BookItem) ManageBookList.allItems.get(index);
				break;
			case 1:
				int baseIndex = styleGrid.slideLayout.getCurrentPage()*9;
				index += baseIndex;
				item = gridBooks.get(index);
				break;
			}
			bookName = ((Book)item).bookName;
			break;
		case 7:
			bookName = MyBookActivity.mainScreen.searchPage.bookListView.getBookName(index);
			break;
		}
		return bookName;
	}
	
	public String getGroupName(int index){
		BookItem item = (BookItem) GroupListView.groups.get(index);
		String name = "";
		// Only kind 1 items carry a name, read as a Bookmark. Any other kind gives "".
		if(item.kind == 1){
			name = ((Bookmark)item).name;
		}
		return name;
	}
	
	public void onBookClicked(int index){
		BookItem item = null;
		switch(viewStyle){
		case 0:
			if(ManageBookList.allItems != null){
				item = (BookItem) ManageBookList.allItems.get(index);
			}
			break;
		case 1:
			int num_page = styleGrid.slideLayout.getCurrentPage()*9;
			index = index + num_page;
			// A negative combined index is ignored, and one past the end leaves item null, so
			// nothing happens.
			if(index < 0)
				return;
			if(index < gridBooks.size()){
				item = gridBooks.get(index);
			}
			break;
		}
		if(item == null){
			return;
		}
		Book book; // open the book, or toggle its download when it is not a local one
		switch(item.kind){
		case 0:
			book = ((Book) item);
			if(book.progress == 0){
				ReaderController.getInstance().openBook(book.bookId, book.bookPath, 
						book.groupId, book.lastChapter, book.lastRead, book.height);
			}else{
				// The instance is looked up by id in gridBooks, whichever view is showing, before
				// its download is toggled.
				book = findBookById(((Book) item).bookId);
				toggleDownload(book);
			}
			break;
		case 1:
			break;
		}
	}
	
	/**
	 * Group view renames through the list, then reloads and refreshes. Grid view only changes the
	 * title shown on the current page layout.
	 */
	public void renameBookAt(int index, String newName){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.manageBookList.renameBook(index, newName);
			reloadBooks();
			styleGroup.bookManager.refreshList();
			break;
		case 1:
			styleGrid.slideLayout.currentLayout().setBookTitle(index, newName);
			break;
		}
	}
	
	/**
	 * Only shelfBooks is searched, and the first match is updated.
	 */
	public static void updateSortOrder(int bookId, int sortOrder){
		if(shelfBooks != null){
			for(int i=0; i<shelfBooks.size(); i++){
				Book book = (Book) shelfBooks.get(i);
				if(book.bookId == bookId){
					book.sortOrder = sortOrder;
					break;
				}
			}
		}
	}
	
	public void updateBookState(int bookId, int state){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.manageBookList.updateBookStatus(bookId, state);
			break;
		case 1:
			styleGrid.slideLayout.currentLayout().updateCoverState(bookId, state);
			break;
		}
	}
	
	/**
	 * The grid refresh is not done inline: it is posted to the main screen handler as message 6.
	 */
	public void refreshBooks(){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.refreshList();
			break;
		case 1:
			postRefresh();
			break;
		}
	}
	
	final void postRefresh(){
		MyBookActivity.mainScreen.handler.sendEmptyMessage(6);
	}
	
	/**
	 * An empty gridBooks resets to page 0. Otherwise the page shown before the rebuild is kept.
	 */
	public void reloadGrid(){
		int currentPage = styleGrid.slideLayout.getCurrentPage();
		if(gridBooks != null && gridBooks.size() != 0){
		}else{
			currentPage = 0;
		}
		resetView(1);
		styleGrid = new Style_Grid(context, attribute, this);
		styleGrid.setBookList(gridBooks, currentPage);
		addView(styleGrid);
	}
	
	public void postReloadMessage(){
		MyBookActivity.mainScreen.handler.sendEmptyMessage(39);
	}
	
	public void invalidateItems(){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.manageBookList.adapter.notifyDataSetInvalidated();
			break;
		case 1:
			// The grid is asked to refresh with page -1.
			styleGrid.slideLayout.refreshPage(-1);
			break;
		}
	}
	
	public void scrollToLetterAt(int position){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.manageBookList.scrollToLetter(position);
			break;
		case 1:
			// The grid has no letter index, so the call is ignored there.
			break;
		}
	}
	
	public void releaseItems(){
		switch(viewStyle){
		case 0:
			styleGroup.bookManager.manageBookList.clearItems();
			styleGroup.bookManager.recountGroups();
			break;
		case 1:
			postRefresh();
			break;
		}
	}
	
	private void resetView(int style){
		// viewStyle still holds the style being left: that view is released.
		switch(viewStyle){
		case 0:
			releaseGroup();
			break;
		case 1:
			releaseGrid();
			break;
		}
		// Every child view goes, whichever style is being built next, and shelf covers are cleared
		// afterwards.
		removeAllViews();
		recycleCovers();
	}
	
	private void releaseGrid(){
		if(styleGrid != null){
			styleGrid.release();
			styleGrid = null;
		}
	}
	
	private void releaseGroup(){
		if(styleGroup != null){
			styleGroup.releaseViews();
			styleGroup = null;
		}
	}
	
	/**
	 * Calls clearCover on every non-null shelf book. Grid-only books with progress 1 are not
	 * touched.
	 */
	public void recycleCovers(){
		if(shelfBooks != null && shelfBooks.size() > 0){
			for(int i=0; i<shelfBooks.size(); i++){
				Book book = (Book) shelfBooks.get(i);
				if(book != null){
					book.clearCover();
				}
			}
		}
	}

	/**
	 * Returns true when it consumed Back by leaving edit mode in the group view.
	 */
	public boolean handleBack(){
		if(viewStyle == 0){
			if(styleGroup.bookManager.editMode){
				styleGroup.bookManager.exitEditMode();
				return true;
			}
		}
		return false;
	}
	
	public void showBookInfo(int position){
		BookItem item = null;
		int index = 0;
		switch(viewStyle){
		case 0:
			item = (BookItem) ManageBookList.allItems.get(position);
			break;
		case 1:
			index = styleGrid.slideLayout.getCurrentPage()*9;
			index = index + position;
			item = gridBooks.get(index);
			break;
		default:
			return;
		}
		Book book = (Book) item;
		
		String type = "";
		// Maps groupId 1 to 5 to a format label. Any other value leaves the label empty.
		switch(book.groupId){
		case 2:
			type = "TXT";
			break;
		case 3:
			type = "UMD";
			break;
		case 5:
			type = "FB2";
			break;
		case 4:
			type = "PDF";
			break;
		case 1:
			type = "EPUB";
			break;
		}
        
        Bundle book_info = new Bundle();
        book_info.putString("bookName", book.bookName);
        book_info.putString("bookType", context.getString(R.string.booktype)+" : " + type);
        File file = new File(book.bookPath);
        long file_size = -1;
        if(file != null && file.exists()){
        	file_size = file.length();
        	// Files under 1 MB are shown in KB by shifting right 10 bits, so 500,000 bytes shows
        	// as 488 KB. Larger files are shown in MB with up to two decimals, so 1,500,000 bytes
        	// shows as 1.43 MB.
        	if(file_size < 1024*1024){
        		book_info.putString("bookSize", context.getString(R.string.booksize)+" : " + (file_size>>10) + " KB");
        	}else{
        		double temp = file_size;
        		DecimalFormat df = new DecimalFormat("###0.##");
        		book_info.putString("bookSize", context.getString(R.string.booksize)+" : " + df.format(temp/1024/1024)+" MB");
        	}
        }else{
        	book_info.putString("bookSize", context.getString(R.string.booksize)+" : " + context.getString(R.string.book_not_exist));
        }
        
        // The pattern multiplies by 100, so a readTime of 0.256 shows as 25.6%.
        DecimalFormat df = new DecimalFormat("#0.##%");
		book_info.putString("bookReadPro", context.getString(R.string.bookread) + " : " + df.format(book.readTime));
		if(book.isUnread()){	
			book_info.putString("bookReadTime", context.getString(R.string.book_last_read_time) + " : " + context.getString(R.string.book_not_read));
		}else{ 
			// The book's author field is what is shown as the last-read time.
			book_info.putString("bookReadTime", context.getString(R.string.book_last_read_time) + " : " + book.author);
		}
				        		
		book_info.putString("bookPath", book.bookPath);

		Intent intent = new Intent(MyBookActivity.instance, MenuBookInfo.class);
		intent.putExtras(book_info);
		MyBookActivity.instance.startActivity(intent);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Unregisters the download receiver and clears the field, so a second call does nothing.
	 */
	public void release(){
		if(bookReceiver != null){
			getContext().unregisterReceiver(bookReceiver);
			bookReceiver = null;
		}
	}
	
}
