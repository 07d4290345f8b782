/*
 * Click listener that makes its HelpTabPage show page 0, the description page.
 */
package com.nordelor.ui.page.dir_bm;

import android.view.View;

class SwitchToFirstTab implements View.OnClickListener {
	final HelpTabPage page;
	
	SwitchToFirstTab(HelpTabPage page){
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		page.selectPage(0);
	}
}
