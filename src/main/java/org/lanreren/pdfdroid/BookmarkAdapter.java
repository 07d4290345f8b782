/*
 * Shows the bookmarks held by a BookmarkListAdapter as rows of a list view, each row giving a
 * TextItem's name above its url in a two-line system layout and reusing recycled rows.
 */
package org.lanreren.pdfdroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.book.parse.data.TextItem;

/**
 * Rows of BookmarkListAdapter: each bookmark's label over its time.
 */
class BookmarkAdapter extends BaseAdapter {
	final BookmarkListAdapter list;
	private final LayoutInflater inflater;

	BookmarkAdapter(BookmarkListAdapter list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows until bookmarks are set.
		return list.bookmarks == null ? 0 : list.bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return list.bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is handed back for reuse; a reused row just gets
			// new text.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		TextItem item = (TextItem) list.bookmarks.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.url);
		return convertView;
	}
}
