/*
 * Frame page that fills its bookmark list with the reader's current bookmarks and registers that
 * list for the activity's context menu; loadBookmarks finds the list by id, so it must run after
 * the layout is inflated.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;

public class BookMarkPage extends FrameLayout{
	/**
	 * Starts true and is only ever set to false here; a later load with no bookmarks does not set
	 * it back.
	 */
	private boolean empty = true;
	private MListAdapter listAdapter;
	
	public BookMarkPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEEF3F3);
	}
	
	public void loadBookmarks(){
		TextGroup group = ReaderController.getInstance().getBookmarks();
		// Both the group and its items list are used without a null check.
		if(group.items.size()!=0){
			empty = false;
		}
		listAdapter = (MListAdapter) findViewById(R.id.bookmarkList);
		listAdapter.setBookmarkData(group);
		MyBookActivity.getInstance().registerForContextMenu(listAdapter);
	}
	
	public MListAdapter getAdapter() {
		return listAdapter;
	}
	
	public boolean isEmpty(){
		return empty;
	}
}
