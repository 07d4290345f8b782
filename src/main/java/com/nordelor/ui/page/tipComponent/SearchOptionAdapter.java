/*
 * Supplies the three search choices of SearchMenu as plain text rows, in the order
 * SearchMenuClickListener maps to its actions: web search, Wikipedia, translate.
 */
package com.nordelor.ui.page.tipComponent;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class SearchOptionAdapter extends BaseAdapter {
	SearchOptionAdapter(SearchMenu searchMenu) {
		owner = searchMenu;
		options = (new String[] {
            owner.context.getString(R.string.search_google), owner.context.getString(R.string.search_wiki), owner.context.getString(R.string.translate_google)
        });
	}

	public int getCount() {
		return options.length;
	}

	public Object getItem(int i) {
		return options[i];
	}

	public long getItemId(int i) {
		return (long)i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		// Each call builds a fresh row 80 pixels tall; the passed-in view is not reused.
		TextView textView = new TextView(owner.context);
		textView.setHeight(80);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// -16777216 is 0xFF000000, opaque black.
		textView.setTextColor(-16777216);
		textView.setPadding(20, 0, 0, 0);
		textView.setText(options[i]);
		textView.setTextSize(20F);
		return textView;
	}

	final SearchMenu owner;
	private String options[];
}
