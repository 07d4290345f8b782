package com.nordelor.ui.page.bookManager;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the managed book list by name as the search box changes.
 */
class SearchTextWatcher implements TextWatcher {
	final Page_bookManager page;

	SearchTextWatcher(Page_bookManager page) {
		this.page = page;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// showGroup clears the box while the list is being rebuilt; the list may not be bound yet.
		if (page.manageBookList != null && page.manageBookList.adapter != null) {
			page.manageBookList.filterBooks(s.toString());
		}
	}
}
