/*
 * Switches the bookcase tab only when viewStyle is 1, so tapping the list tab while it is already
 * selected does nothing.
 */
package com.nordelor.ui.page;

import android.view.View;

import com.nordelor.ui.page.bookcase.Page_bookcase;

class ListTabListener implements View.OnClickListener {
final Title title;
	
	ListTabListener(Title value)
	{
		title = value;
	}
	
	@Override
	public void onClick(View v) {
		if(Page_bookcase.viewStyle == 1){
			title.switchTab();
		}
	}
}
