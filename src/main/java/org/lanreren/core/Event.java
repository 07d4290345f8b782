package org.lanreren.core;

import android.graphics.Bitmap;

/**
 * Receives a page bitmap requested from DocumentModel.requestPage. The bitmap belongs to the
 * receiver, which may scale and recycle it.
 */
public interface Event {
	void onBitmapLoaded(Bitmap bitmap);
}
