/*
 * Gives the search clear button two steps: a field with real text is emptied, and an empty field
 * or one showing the input_key hint hides the keyboard instead.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

/**
 * 搜索清除的点击事件
 */
class SearchClearClickListener implements View.OnClickListener {
	final Page_bookManager manager;

	SearchClearClickListener(Page_bookManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		// With "abc" typed, a first tap clears the field and a second tap, now seeing "", hides
		// the keyboard.
		if (manager.searchEdit.getText().toString()
				.equals(manager.getContext().getString(R.string.input_key))
				|| manager.searchEdit.getText().toString().equals("")) {
			manager.inputMethodManager.hideSoftInputFromWindow(
					manager.searchEdit.getWindowToken(), 0x0002);
		} else {
			manager.searchEdit.setText("");
		}
	}
}
