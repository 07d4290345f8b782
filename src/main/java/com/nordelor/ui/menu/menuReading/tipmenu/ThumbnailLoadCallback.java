/*
 * Receives a loaded page bitmap and scales it to the gallery's thumbnail size. It then posts a
 * message with what 1, the page position in arg1 and the bitmap in obj to the gallery's handler.
 * That handler stores it in pageRefs and refreshes the adapter.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.graphics.Bitmap;
import android.os.Message;

import org.lanreren.core.Event;

class ThumbnailLoadCallback implements Event {
	final ThumbnailAdapter adapter;

	private final int position;

	ThumbnailLoadCallback(final ThumbnailAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap) {
		Bitmap newBitmap = PageThumbnailGallery.scaleBitmap(bitmap,
				adapter.gallery.thumbHeight, adapter.gallery.thumbWidth);
		Message message = adapter.gallery.handler.obtainMessage();
		message.what = 1;
		message.arg1 = position;
		message.obj = newBitmap;
		adapter.gallery.handler.sendMessage(message);
	}
}
