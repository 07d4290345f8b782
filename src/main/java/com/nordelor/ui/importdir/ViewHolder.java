/*
 * Caches one list row's child views as the row's tag, so FileListAdapter.getView avoids repeated
 * findViewById lookups.
 */
package com.nordelor.ui.importdir;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于listview的重用
 */
class ViewHolder {
	final FileListAdapter owner;

	ViewHolder(FileListAdapter owner) {
		this.owner = owner;
	}

	TextView nameView;
	TextView sizeView;
	TextView timeView;
	ImageView icon;
	CheckBox checkBox;
}
