/*
 * Switches the help tab page to page index 2 on every click.
 */
package com.nordelor.ui.page.dir_bm;

import android.view.View;

class HelpTabClickListener implements View.OnClickListener {   
    final HelpTabPage page;
	HelpTabClickListener(HelpTabPage page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
    page.selectPage(2);
    
	}

}
