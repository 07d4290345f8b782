/*
 * Builds the rows of a GroupListView from the static GroupListView.groups list of Bookmark
 * entries. The last position is always drawn as an add-group button. Every other entry shows its
 * name, an open or closed icon and an arrow depending on GroupListView.selectedGroup, and a bubble
 * with its order. While books are dragged over an entry, a drop marker driven by
 * Page_bookManager.hoverIndex and intercepting also appears. Most drawables are static fields of
 * Page_bookManager.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

class GroupAdapter extends BaseAdapter {
	final GroupListView groupListView;

	public GroupAdapter(GroupListView groupListView, Context context) {
		this.groupListView = groupListView;
		// Stores the inflater on the list view, where getView reads it, so the adapter must be
		// built before the first row is drawn.
		this.groupListView.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return GroupListView.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Casts the entry at position to Bookmark.
	 */
	public Bookmark getGroup(int position) {
		return (Bookmark) GroupListView.groups.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The final position is the add-group row: with four entries, positions 0 to 2 are groups
		// and 3 is the button, whose Bookmark is never read.
		if (position == GroupListView.groups.size() - 1) {
			// A new view is inflated on every call; convertView is not reused.
			view = groupListView.inflater.inflate(
					R.layout.item_grouplist_addgroup, null);
			view.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(groupListView.context,"mbutton_addgroup", R.drawable.mbutton_addgroup));
		} else {
			view = groupListView.inflater.inflate(
					R.layout.item_grouplist, null);
			view.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(groupListView.context,
					"mlist_group_bg", R.drawable.mlist_group_bg));
			Bookmark item = (Bookmark) GroupListView.groups.get(position);
			TextView groupName = (TextView) view.findViewById(R.id.fileName);
			groupName.setTextColor(ColorPalette.groupListFileNameTextColor);
			groupName.setText(item.name);
			groupName.setVisibility(View.VISIBLE);
			ImageView groupIcon = (ImageView) view.findViewById(R.id.fileIcon);
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			arrow.setImageDrawable(Page_bookManager.arrowDrawable);
			// The selected group gets the open icon, the down background and a visible arrow; the
			// others get the closed icon and the up background. Either way this replaces the
			// background set above.
			if (position == GroupListView.selectedGroup) {
				groupIcon.setImageDrawable(Page_bookManager.openIconDrawable);
				view.setBackgroundDrawable(Page_bookManager.groupDownDrawable);
				arrow.setVisibility(View.VISIBLE);
			} else {
				groupIcon.setImageDrawable(Page_bookManager.closeIconDrawable);
				view.setBackgroundDrawable(Page_bookManager.groupUpDrawable);
				arrow.setVisibility(View.GONE);
			}
			ImageView moving_select = (ImageView) view
					.findViewById(R.id.moving_select);
			moving_select.setImageDrawable(Page_bookManager.movingSelectDrawable);
			// The drop marker shows only while a drag is under way and the finger hovers over this
			// row.
			if (Page_bookManager.hoverIndex == position
					&& Page_bookManager.intercepting) {
				moving_select.setVisibility(View.VISIBLE);
			} else
				moving_select.setVisibility(View.GONE);

			TextView bubble = (TextView) view.findViewById(R.id.bubble);
			bubble.setTextColor(ColorPalette.groupListBubbleTextColor);
			bubble.setBackgroundDrawable(Page_bookManager.bubbleDrawable);
			// Bookmark.order is shown as the bubble text, turned into a string by concatenation.
			bubble.setText(item.order + "");
		}
		return view;
	}
}
