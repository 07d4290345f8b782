/*
 * Switches the bookcase tab only when viewStyle is 0, so tapping the grid tab while it is already
 * selected does nothing.
 */
package com.nordelor.ui.page;

import android.view.View;

import com.nordelor.ui.page.bookcase.Page_bookcase;

class GridTabListener implements View.OnClickListener {
	final Title title;

	GridTabListener(Title value)
	{
		title = value;
	}

	@Override
	public void onClick(View v) {
		if(Page_bookcase.viewStyle == 0){
			title.switchTab();
		}
	}
}
