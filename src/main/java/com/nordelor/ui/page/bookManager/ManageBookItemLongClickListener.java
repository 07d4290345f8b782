package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;
import com.nordelor.cbbook.MyBookActivity;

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
			// In edit mode a long press on a checked book starts dragging the checked books onto
			// a group of the panel (Style_Group follows the finger and drops them).
			if (Page_bookManager.editMode && ManageBookList.checkedPositions.contains(position)) {
				Page_bookManager.intercepting = true;
				MovingIconWindow.getInstance(MyBookActivity.getInstance()).show(view,
						ManageBookList.checkedPositions.size(), view.getRight(),
						view.getTop() + view.getHeight() / 2);
				return true;
			}
			return false;
		case 1:
			return false;
		}
		return true;
	}
}
