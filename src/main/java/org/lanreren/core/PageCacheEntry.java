package org.lanreren.core;

import android.graphics.Bitmap;

/**
 * A decoded page held by DocumentView. bitmap is null until the page arrives, or after the
 * activity drops it; scale is the render scale (pixels per PDF point) it was decoded at.
 */
public class PageCacheEntry {
	public final int page;
	public Bitmap bitmap;
	public float scale;

	public PageCacheEntry(int page) {
		this.page = page;
	}
}
