package com.nordelor.ui.page.bookManager;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;

/**
 * 导入书籍的点击事件
 */
class ImportBookClickListener implements View.OnClickListener {
	final Page_bookManager manager;

	ImportBookClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View view) {
		// The import dialog opens only with fewer than 5 source items and no import dialog
		// showing. In every other case the tap is ignored.
		if (manager.manageBookList.sourceItems.size() < 5
				&& (MyBookActivity.mainScreen.tipPage == null || !MyBookActivity.mainScreen.tipPage
						.isShowing())) {
			MyBookActivity.mainScreen
					.showTip(
							manager.context.getString(R.string.instruction),
							manager.context.getString(R.string.import_book),
							manager.context.getString(R.string.cancel),
							4, -1, null);
		}
	}
}
