/*
 * Passes a tap on any group row, including the last add-group row, to
 * GroupListView.onGroupSelected with the tapped position.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

/**
 * 书籍分组listview的点击事件
 */
class GroupItemClickListener implements AdapterView.OnItemClickListener {
	final GroupListView groupListView;

	GroupItemClickListener(GroupListView groupListView) {
		this.groupListView = groupListView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		groupListView.onGroupSelected(position);
	}
}
