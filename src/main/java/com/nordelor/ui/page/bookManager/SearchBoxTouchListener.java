/*
 * Hides the soft keyboard as soon as a finger goes down on the view it is attached to, as long as
 * the search field exists.
 */
package com.nordelor.ui.page.bookManager;

import android.view.MotionEvent;
import android.view.View;

/**
 * 搜索框的触摸事件
 */
class SearchBoxTouchListener implements View.OnTouchListener{
	final Page_bookManager manager;
	
	SearchBoxTouchListener(Page_bookManager manager) {
		this.manager = manager;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (manager.searchEdit != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			manager.inputMethodManager.hideSoftInputFromWindow(
					manager.searchEdit.getWindowToken(), 0x0002);
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
