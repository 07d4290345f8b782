package com.nordelor.ui.page.searchbook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the search page's list by name as the search box changes.
 */
class SearchTextWatcher implements TextWatcher {
	final Page_Search page;

	SearchTextWatcher(Page_Search page) {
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
		Page_Search.applyFilter(page, s.toString());
	}
}
