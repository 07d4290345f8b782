/*
 * Shows the book's catalog in a list and takes further catalog entries from the reader controller
 * as they arrive. loadCatalog fills the list and registers this page as the controller's listener.
 * onLoaded gathers new entries into catalogItems and posts message 38. refresh moves the gathered
 * entries into the list and clears the buffer.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.parse.ParseCallback;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;

import java.util.List;

public class CatalogPage extends LinearLayout implements ParseCallback {
	private boolean empty = true;
	private MListAdapter listAdapter;

	/**
	 * Entries received by onLoaded and not yet moved into the list by refresh.
	 */
	List catalogItems = null;
	public static int currentIndex = 0;

	public CatalogPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEEF3F3);
	}

	public void loadCatalog() {
		List items = ReaderController.getInstance().getPages();
		if (items == null || items.size() == 0) {
			empty = true;
		} else {
			empty = false;
		}
		listAdapter = (MListAdapter) findViewById(R.id.catalogList);
		listAdapter.setCatalogData(items);
		ReaderController.getInstance().setListener(this);
	}

	/**
	 * Entries are appended and then cleared, so each batch is shown once. listAdapter must already
	 * be set by loadCatalog, because the final refresh call has no null check.
	 */
	public void refresh() {
		if (catalogItems != null) {
			if (listAdapter != null) {
				listAdapter.appendItems(catalogItems);
			}
			catalogItems.clear();
		}
		listAdapter.refresh();
	}

	public void selectItem(int index) {
		if (listAdapter != null) {
			listAdapter.setSelection(index);
			listAdapter.refresh();
		}

	}

	@Override
	public void onStart() {
	}

	@Override
	public void onLoaded(List items) {
		if (items != null) {
			// The first batch is kept as the same list object; later batches are copied into it,
			// each element cast to String.
			if (catalogItems == null) {
				catalogItems = items;
			} else {
				for (int i = 0; i < items.size(); i++) {
					catalogItems.add((String) items.get(i));
				}
			}
			MyBookActivity.mainScreen.postMessage(38);
		}

	}

	@Override
	public void onError() {
		// On a failure, entries gathered but not yet shown are discarded.
		if (catalogItems != null) {
			catalogItems.clear();
		}

	}

	public boolean isEmpty() {
		return empty;
	}

}
