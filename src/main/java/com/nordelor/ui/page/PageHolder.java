package com.nordelor.ui.page;

import android.view.ViewGroup;

/**
 * One page on the BookManager stack: its title, its type (2 bookcase, 5 catalog/bookmark/remark,
 * 6 reader, 7 search, 8 help, 9 system settings, 16 skin) and the view that shows it.
 */
public class PageHolder {
	private String title = "";
	private byte type;
	private ViewGroup view;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}
}
