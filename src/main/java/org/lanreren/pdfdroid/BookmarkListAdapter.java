/*
 * ListView over the list object held by PdfContext's bookmark store, bound through a
 * BookmarkAdapter that the constructor creates; refresh only calls notifyDataSetChanged on it, and
 * createAdapter replaces the adapter outright.
 */
package org.lanreren.pdfdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

public class BookmarkListAdapter extends ListView {

	AlertDialog dialog = null;

	Context context = null;

	List bookmarks = null;

	int selectedIndex = -1;

	private BookmarkAdapter adapter = null;

	public BookmarkListAdapter(final Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.bookmarks = PdfContext.getInstance().getBookmarkStore().bookmarks;

		createAdapter();
	}

	public void createAdapter() {
		this.adapter = new BookmarkAdapter(this, this.context);
		this.setAdapter(adapter);
	}

	public void refresh() {
		this.adapter.notifyDataSetChanged();
	}

}
