/*
 * ListView that shows one of three data sets, catalog strings, bookmarks or remarks, and records
 * which one in dataType as 0, 1 or 2. Each setter replaces its own list, turning null into an
 * empty list, and installs a new MListViewAdapter built from this view. appendItems adds catalog
 * strings, and refresh tells the current adapter to redraw. Item clicks go to
 * MListItemClickListener.
 */
package com.nordelor.ui.page.dir_bm;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MListAdapter extends ListView {
	/**
	 * Replaced by each setter; refresh needs one to have been set.
	 */
	private MListViewAdapter adapter;
	AlertDialog dialog = null;

	Context context;
	
	/**
	 * The three lists are kept separately; dataType tells which was set last.
	 */
	List stringItems;
	List bookmarkItems;
	List remarkItems;

	int selectedIndex = -1;
	/**
	 * 0 catalog, 1 bookmarks, 2 remarks, as set by the setters below.
	 */
	int dataType = 0;

	public MListAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFastScrollEnabled(true);
		this.context = context;
		this.setDivider(SkinManager.getCurrentBitmapDrawable(
				this.getContext(), "catalog_list_divider",
				R.drawable.catalog_list_divider));
		this.setOnItemClickListener(new MListItemClickListener(this));
	}
	
	public void setCatalogData(List items){
		dataType = 0;
		
		// A null argument becomes an empty list, so stringItems is non-null after this call.
		if(items == null){
			stringItems = new ArrayList();
		}else{
			stringItems = items;
		}
		
		adapter = new MListViewAdapter(this, context);
		this.setAdapter(adapter);
	}

	public void setBookmarkData(TextGroup textGroup) {
		dataType = 1;
		
		// Both a null group and a group with null items give an empty list.
		if(textGroup == null || textGroup.items == null){
			bookmarkItems = new ArrayList();
		} else {
			bookmarkItems = textGroup.items;
		}
		
		adapter = new MListViewAdapter(this, context);
		this.setAdapter(adapter);
	}
	
	public void setRemarkData(ItemGroup itemGroup){
		dataType = 2;
		
		if(itemGroup == null || itemGroup.items == null){
			remarkItems = new ArrayList();
		}else{
			remarkItems = itemGroup.items;
		}
		
		adapter = new MListViewAdapter(this, context);
		this.setAdapter(adapter);
	}

	/**
	 * Each element is cast to String, so any other type throws ClassCastException. Nothing is
	 * redrawn until refresh is called.
	 */
	public void appendItems(List items) {
		if (items != null) {
			if (stringItems == null) {
				stringItems = new ArrayList();
			}
			for (int i = 0; i < items.size(); i++) {
				stringItems.add((String) items.get(i));
			}
		}
	}

	public void refresh() {
		// One of the setters must have run first, or adapter is still null.
		adapter.notifyDataSetChanged();
	}

}
