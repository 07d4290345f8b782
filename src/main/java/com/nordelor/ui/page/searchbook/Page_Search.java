/*
 * Search page that lists the books of the bookcase's default group and narrows them by name as the
 * user types. initViews must run once the child views exist, because it looks them up by id and
 * creates the keyboard manager, edit box and list used by the other methods. bookList holds the
 * full set and filteredList holds what is shown. filterBooks rebuilds filteredList and hands it to
 * the list view, and openBook reads from filteredList, so a tapped position is resolved against
 * the visible list.
 */
package com.nordelor.ui.page.searchbook;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookItem;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.page.bookManager.BookListView;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;

public class Page_Search extends LinearLayout {

	public static boolean searchEnabled=true;
	public static boolean searchActive=false;
	private InputMethodManager inputMethodManager;
	private ArrayList filteredList = new ArrayList();
	ArrayList bookList = new ArrayList();
	Context context;
	private Button clearButton;
	public EditText searchEdit;
	public BookListView bookListView;
	public Page_Search(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	
	//初始化 设置背景
	public void initViews() {
		setBackgroundDrawable(SkinManager.getCurrentDrawable(
				getContext(),"listbg", R.drawable.listbg));
		((RelativeLayout) findViewById(R.id.layout01)).setBackgroundDrawable(SkinManager.getCurrentDrawable(
			    getContext(), "search_bg", R.drawable.search_bg));
		((ImageView)findViewById(R.id.search_left)).setImageDrawable(SkinManager.getCurrentBitmapDrawable(
			    getContext(), "search_left", R.drawable.search_left));
		
		// Filtering searches only the list loaded here.
		bookList = Page_bookcase.getBooks(Page_bookcase.DEFAULT_GROUP);		

		inputMethodManager = (InputMethodManager) getContext().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setBackgroundDrawable(SkinManager.getCurrentBitmapDrawable(
					getContext(), "search_center", R.drawable.search_center));
		searchEdit.setHintTextColor(ColorPalette.pageSearchHintTextColor);
		searchEdit.setHint(getContext().getString(
					R.string.input_key));
		searchEdit.setTextColor(ColorPalette.pageSearchSearchTextColor);
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnClickListener(new ImportBookClickListener(this));
	
		// filteredList starts with the same items as bookList, so openBook positions match the
		// unfiltered list shown below; for example, position 2 picks the same book in both lists.
		filteredList.addAll(bookList);
		
		bookListView = (BookListView) findViewById(R.id.bookListView);
		bookListView.setBookData(bookList, this);	
		bookListView.setOnTouchListener(new SearchTouchListener(this));
		clearButton = (Button)findViewById(R.id.clearInput);
		clearButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(
				getContext(), "search_clear",R.drawable.search_clear));
		clearButton.setOnClickListener(new ClearInputClickListener(this));
	}

	public void refreshList() {
		bookListView.refreshView();
	}

	//打开书籍
	public void openBook(int position) {

		// Only items of kind 0 are opened; their stored lastChapter, lastRead and height values
		// are passed to the controller with the id, path and group.
		BookItem item = (BookItem) filteredList.get(position);
		switch (item.kind) {
		case 0:
			Book book = (Book) item;
			ReaderController.getInstance().openBook(book.bookId, book.bookPath, book.groupId,
					book.lastChapter, book.lastRead, book.height);
			break;
		}
	}
	
	//刷新booklistView
	public void notifyListChanged() {
		bookListView.clearItems();
	}
	final void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// Lets the text watcher run the private search filter
	static void applyFilter(Page_Search page, String query) {
		page.filterBooks(query);
	}
	
	//检索书名
	private void filterBooks(String query) {
		// A non-empty query keeps only kind 0 books whose bookName contains it as a case-sensitive
		// substring; for example, the query "sea" matches "The sea" but not "Sea". A null or empty
		// query restores every item of bookList, including kinds other than 0.
		if (query != null && (!(query.equals("")))) {
			filteredList.clear();
			for (int i = 0; i < bookList.size(); i++) {
				BookItem item = (BookItem) bookList.get(i);
				if (item.kind == 0) {
					Book book = (Book) item;
					// 注意是要查找bookName
					if (book.bookName.contains(query)) {
						filteredList.add(item);
					}
				}
			}
			bookListView.setBookData(filteredList, this);
			bookListView.refreshAdapter();
		} else {
			filteredList.clear();
			filteredList.addAll(bookList);
			bookListView.setBookData(filteredList, this);
			bookListView.refreshAdapter();
		}
	}

	public void selectBook(int position) {
		bookListView.scrollToLetter(position);
	}

	/**
	 * Created as a field initializer, so it already exists when initViews registers it on the edit
	 * box.
	 */
	TextWatcher textWatcher = new SearchTextWatcher(this);
}
