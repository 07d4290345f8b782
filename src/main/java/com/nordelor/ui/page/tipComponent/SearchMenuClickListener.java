/*
 * Runs the lookup for the tapped row index, 0 to 2 in the adapter's order, only when the keyword
 * is non-empty, and closes the dialog in every case.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

class SearchMenuClickListener implements DialogInterface.OnClickListener {
	SearchMenuClickListener(SearchMenu searchMenu) {
		owner = searchMenu;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (owner.keyword != null && owner.keyword.length() != 0) {
			switch (which) {
			case 0:
				owner.searchGoogle();
				break;
			case 1:
				owner.searchWikipedia();
				break;
			case 2:
				owner.translateGoogle();
				break;
			}
		}
		SearchMenu.dialog.dismiss();
	}
	final SearchMenu owner;
}
