/*
 * Shows the import instruction tip when the search box is clicked, but only while the default
 * group holds fewer than five books.
 */
package com.nordelor.ui.page.searchbook;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;

class ImportBookClickListener implements View.OnClickListener {
  final Page_Search searchPage;
  ImportBookClickListener(Page_Search pPage){
		this.searchPage = pPage;
	}
	@Override
	public void onClick(View v) {
	//导入书籍
	    if (searchPage.bookList.size() < 5) {
		// The tip is skipped while one is already showing, so repeated clicks do not stack tip
		// dialogs.
		if(MyBookActivity.mainScreen.tipPage==null||!MyBookActivity.mainScreen.tipPage.isShowing()){
          MyBookActivity.mainScreen.showTip(searchPage.context.getString(R.string.instruction),
              searchPage.context.getString(R.string.import_book),searchPage.context.getString(R.string.cancel),4,-1,null);
        	}
        }
	}

}
