/*
 * Supplies one grid cell for each MenuItem2 in the owning BottomMenu_R, each showing a skinned
 * icon, a title and a selection background. It reads the menu's items, selectedIndex and context
 * on every getView call, so the menu's refresh redraws the highlight after selectedIndex changes.
 */
package com.nordelor.ui.menu.menuReading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.SkinManager;

class BottomMenuAdapter extends BaseAdapter {

	final BottomMenu_R menu;
	private LayoutInflater inflater;

	public BottomMenuAdapter(BottomMenu_R popWin) {
		menu = popWin;
		inflater = (LayoutInflater) menu.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return menu.items.size();
	}

	/**
	 * Returns null for every position, and cell data is read from menu.items instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 为尽量节省内存,边读边换.
		if (convertView == null) {
			// Inflates only when no view is recycled, and every child is then refilled for this
			// position.
			convertView = inflater.inflate(R.layout.item_menubar, null, false);
		}

		ImageView itemImageView = (ImageView) convertView
				.findViewById(R.id.item_image);
		itemImageView.setImageDrawable(SkinManager.getCurrentBitmapDrawable(menu.context,
				((MenuItem2) menu.items.get(position)).iconName,
				((MenuItem2) menu.items.get(position)).iconRes));

		ImageView selImageView = (ImageView) convertView
				.findViewById(R.id.item_sel_bg);
		selImageView.setBackgroundDrawable(SkinManager.getCurrentDrawable(menu.context,
				"menu_sel", R.drawable.menu_sel));
		// Only the cell at selectedIndex shows the highlight, and the starting value of -1 hides
		// it on all cells.
		if (menu.selectedIndex == position)
			selImageView.setVisibility(View.VISIBLE);
		else
			selImageView.setVisibility(View.GONE);

		TextView itenName = (TextView) convertView
				.findViewById(R.id.item_name);
		itenName.setText(menu.context.getText(
				((MenuItem2) menu.items.get(position)).titleRes));
		return convertView;
	}

}
