/*
 * Hides the soft keyboard whenever a touch starts on the book list.
 */
package com.nordelor.ui.page.searchbook;

import android.view.MotionEvent;
import android.view.View;

class SearchTouchListener implements View.OnTouchListener {
  final Page_Search searchPage;
  SearchTouchListener(Page_Search pPage){
		this.searchPage = pPage;
	}
	//隐藏键盘
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// searchEdit stays null until initViews runs. Returning false lets the list still
				// scroll and handle clicks.
				if (searchPage.searchEdit != null) {
					searchPage.hideKeyboard();
				}
				break;
			
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}

}
