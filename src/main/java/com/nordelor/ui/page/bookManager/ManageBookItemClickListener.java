/*
 * Handles taps in the manage list according to the kind of the tapped entry in
 * ManageBookList.allItems. A book toggles its check in edit mode and otherwise opens through the
 * bookcase page; a separator is disabled; other kinds are ignored.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;
import com.nordelor.cbbook.MyBookActivity;

/**
 * 书籍管理列表的点击事件
 */
class ManageBookItemClickListener implements AdapterView.OnItemClickListener {
	final ManageBookList bookList;

	ManageBookItemClickListener(ManageBookList bookList) {
		this.bookList = bookList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Position indexes allItems directly, so it must match the adapter's positions.
		BookItem bookItem = (BookItem) ManageBookList.allItems.get(position);
		switch (bookItem.kind) {
		case 0:
			if (Page_bookManager.editMode) {
				bookList.toggleCheck(view, position);
			} else {
				MyBookActivity.mainScreen.bookcasePage.onBookClicked(position);
			}
			break;
		case 2:
			view.setEnabled(false);
			break;
		}
	}
}
