/*
 * Contract for a page source: page count, page width, rendering a region of a page to a Bitmap,
 * and invalidation.
 */
package org.lanreren.core.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface PageRenderer
{
	int getPageCount();

	Bitmap renderPage(int pageIndex, int max, RectF slice);

	int getPageWidth();
	

	void invalidate();
}
