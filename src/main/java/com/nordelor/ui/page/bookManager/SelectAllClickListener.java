/*
 * Toggles between checking every plain book and clearing the selection, using
 * Page_bookManager.refreshPending as the toggle flag and switching the button label to match. The
 * list is redrawn in both cases.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;

/**
 * 全选按钮的点击事件监听类
 */
class SelectAllClickListener implements View.OnClickListener {

	final Page_bookManager page;
	
	SelectAllClickListener(Page_bookManager page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		//清空原来的选择
		ManageBookList.checkedPositions.clear();
		
		if (!Page_bookManager.refreshPending) {
			page.selectAllButton.setText(MyBookActivity.getInstance().getString(R.string.cancel_all_select));
			Page_bookManager.refreshPending = true;
			//选择所有的数据项
			for (int i = 0; i < ManageBookList.allItems.size(); i++) {
				// Only items of kind 0 are checked; other kinds are skipped.
				if (((com.nordelor.bookdb.BookItem) ManageBookList.allItems.get(i)).kind == 0)
					ManageBookList.checkedPositions.add(i);
			}
		}
		else {
			//取消选择所有的数据项
			page.selectAllButton.setText(MyBookActivity.getInstance().getString(R.string.all_select));
			Page_bookManager.refreshPending = false;
		}
		
		page.manageBookList.refreshView();
	}
	
}
