/*
 * Handles the browse-directory button: it asks the page to refresh if anything is pending, then
 * opens the DirBrowser screen from the MyBookActivity instance.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Intent;
import android.view.View;

import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;

/**
 * 浏览目录按钮点击事件监听类
 */
class BrowseDirClickListener implements View.OnClickListener {

	final Page_bookManager page;
	
	BrowseDirClickListener(Page_bookManager page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		page.refreshIfPending();
		
		MyBookActivity.getInstance().startActivity(new Intent(MyBookActivity.getInstance(),DirBrowser.class));//跳页
	}
	
}
