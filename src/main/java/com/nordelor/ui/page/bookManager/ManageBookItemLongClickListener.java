package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;

/**
 * 书籍管理列表的长按事件
 */
class ManageBookItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ManageBookList bookList;

	ManageBookItemLongClickListener(ManageBookList bookList) {
		this.bookList = bookList;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false for kinds 0 and 1 leaves the long press unconsumed. Note rows and any
		// other kind consume it.
		BookItem bookItem = (BookItem) ManageBookList.allItems.get(position);
		switch (bookItem.kind) {
		case 2:
			view.setEnabled(false);
			break;
		case 0:
			return false;
		case 1:
			return false;
		}
		return true;
	}
}
