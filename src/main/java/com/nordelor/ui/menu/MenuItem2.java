package com.nordelor.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MenuItem2 {
	private Bitmap bitmap = null;
	private String text = null;
	private Rect bounds;
	private int index;
	private int truncateAt = -1;

	/**
	 * index is the drawable id of the icon, which MenuActions dispatches on. A text longer than
	 * maxChars is cut to maxChars characters.
	 */
	public MenuItem2(Bitmap bitmap, String text, int index, int maxChars) {
		this.bitmap = bitmap;
		this.text = text;
		this.index = index;
		if (text != null && text.length() > maxChars)
			truncateAt = maxChars;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}
	
	public int getIndex() {
		return index;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * When truncateAt is not -1, only the first truncateAt characters are returned. Callers append
	 * the ellipsis.
	 */
	public String getText() {
		if (text != null && truncateAt != -1)
			return text.substring(0, truncateAt);
		return text;
	}
	
	public Rect getBounds() {
		return bounds;
	}
	
	public int getTruncateAt() {
		return truncateAt;
	}
}
