/*
 * Click listener that makes its HelpTabPage show page 1, the question-and-answer page.
 */
package com.nordelor.ui.page.dir_bm;

import android.view.View;

class SwitchToSecondTab implements View.OnClickListener {
	final HelpTabPage page;
	
	SwitchToSecondTab(HelpTabPage page){
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		page.selectPage(1);
	}
}
