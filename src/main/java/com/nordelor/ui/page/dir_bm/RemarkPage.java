/*
 * Page that loads the reader's note list into its remark list and records whether the list was
 * empty; loadRemarks finds the list by id, so it must run after inflation.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.reader.ReaderController;

public class RemarkPage extends LinearLayout{
	private boolean empty = true;
	private MListAdapter listAdapter;
	
	public RemarkPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void loadRemarks(){
		ItemGroup noteGroup = ReaderController.getInstance().getNoteList();
		// Recomputed on every load, so the flag follows the latest note list; the group and its
		// items are used without a null check.
		empty = noteGroup.items.size() == 0;
		
		listAdapter = (MListAdapter) findViewById(R.id.remarkList);
		listAdapter.setRemarkData(noteGroup);
	}
	
	public MListAdapter getAdapter() {
		return listAdapter;
	}
	
	public boolean isEmpty(){
		return empty;
	}
}
