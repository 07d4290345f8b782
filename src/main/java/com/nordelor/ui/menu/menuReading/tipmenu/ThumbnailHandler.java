/*
 * Receives thumbnail messages on the looper thread it was created on. A message with what 1
 * carries a bitmap in obj and the page position in arg1. The bitmap is stored under a weak
 * reference in the gallery's pageRefs, then the adapter is told to redraw.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ThumbnailHandler extends Handler {
	final PageThumbnailGallery gallery;

	ThumbnailHandler(final PageThumbnailGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			Bitmap bitmap = (Bitmap) msg.obj;
			gallery.pageRefs[msg.arg1] = new WeakReference<Bitmap>(bitmap);
			gallery.adapter.notifyDataSetChanged();
			break;
		}
	}
}
