/*
 * Supplies the three rows of the long-press menu for remarks: delete, clear all and cancel. The
 * row labels are read from string resources through the owning MListAdapter's context. Row
 * positions 0, 1 and 2 are the which values that ContextMenuClickListener switches on, so this
 * array order must stay in step with it.
 */
package com.nordelor.ui.page.dir_bm;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

//·配置长按列表对话框
class ContextMenuAdapter extends BaseAdapter {

	private String[] menuItems;
	final MListAdapter adapter;
  ContextMenuAdapter(MListAdapter pAdapter) {
    adapter = pAdapter;
    menuItems = new String[] { adapter.context.getString(R.string.contextmenu_delete),
        adapter.context.getString(R.string.contextmenu_clear),
        adapter.context.getString(R.string.cancel)};
  }

  @Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public Object getItem(int position) {
		return menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is not reused; the height is in
		// pixels and the text size is in scaled pixels.
		TextView textView = new TextView(adapter.context);
		textView.setHeight(90);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(10, 0, 0, 0);
		textView.setTextSize(20);
		textView.setText(menuItems[position]);
		return textView;
    }

}
