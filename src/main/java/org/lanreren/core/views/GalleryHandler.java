/*
 * Runs on the Looper of the thread that created it and applies thumbnail results to the gallery
 * there: message 1 caches the bitmap for page arg1 as a weak reference and refreshes the adapter,
 * message 2 only refreshes.
 */
package org.lanreren.core.views;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class GalleryHandler extends Handler {
	final PageThumbnailGallery gallery;

	GalleryHandler(PageThumbnailGallery gallery) {
		super();
		this.gallery = gallery;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:

			Bitmap bmp = (Bitmap) msg.obj;
			gallery.thumbnails[msg.arg1] = new WeakReference(bmp);
			gallery.adapter.notifyDataSetChanged();
			break;

		case 2:

			gallery.adapter.notifyDataSetChanged();
			break;
		}
	}
}
