/*
 * Guards the move-to-group button: with an empty selection it shows a "no selection" toast,
 * otherwise it asks the page to move the checked books.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;

/**
 * 需要先选中书籍的移动分组按钮点击监听类
 */
class SelectionRequiredClickListener implements View.OnClickListener {

	final Page_bookManager page;
	
	SelectionRequiredClickListener(Page_bookManager page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		// A null list does not stop the move call.
		if(ManageBookList.checkedPositions!=null && ManageBookList.checkedPositions.size()==0){
			Toast.makeText(page.context, MyBookActivity.getInstance().getString(R.string.no_select), Toast.LENGTH_SHORT).show();
			return;
		}
		//进行移动分组
		page.moveSelectedBooks();
	}
}
