/*
 * Toggles one row's entry in the adapter's shared checkedPositions list when that row's checkbox
 * is clicked. It then relabels the browser's import button with the number of checked rows.
 */
package com.nordelor.ui.importdir;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class CheckClickListener implements View.OnClickListener {
	private final int position;
	final FileListAdapter adapter;

	CheckClickListener(FileListAdapter adapter, int pos) {
		this.adapter = adapter;
		this.position = pos;
	}

	@Override
	public void onClick(View v) {
		// Boxing matters here: remove(Object) drops the matching value, whereas remove(int) would
		// remove by index.
		Integer in = new Integer(position);
		if (adapter.checkedPositions.contains(in)) {
			adapter.checkedPositions.remove(in);
		} else {
			adapter.checkedPositions.add(in);
		}
		// For example, three checked rows give the import_book text followed by "(3)"; none
		// restores the plain label.
		if (adapter.checkedPositions.size() > 0) {
			adapter.browser.importButton.setText(adapter.browser
					.getString(R.string.import_book)
					+ "(" + adapter.checkedPositions.size() + ")");
		} else {
			adapter.browser.importButton.setText(R.string.import_book);
		}
	}

}
