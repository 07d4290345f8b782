/*
 * Scales a loaded page bitmap to thumbnail size, recycling the original, and posts it with its
 * page index as message 1 to the gallery handler, so the cache write and refresh run on that
 * handler's thread.
 */
package org.lanreren.core.views;

import android.graphics.Bitmap;
import android.os.Message;

import org.lanreren.core.Event;

class ThumbnailLoadCallback implements Event {
	final ThumbnailAdapter adapter;
	private final int pageIndex;

	ThumbnailLoadCallback(ThumbnailAdapter adapter, int pageIndex) {
		this.adapter = adapter;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {

		Bitmap bmp = PageThumbnailGallery.scaleBitmap(bitmap,
				adapter.gallery.thumbHeight, adapter.gallery.thumbWidth);

		Message msg = adapter.gallery.handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = pageIndex;
		msg.obj = bmp;

		adapter.gallery.handler.sendMessage(msg);
	}

}
