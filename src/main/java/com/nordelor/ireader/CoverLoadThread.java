/*
 * Reads the detail screen's cover bitmap from the disk cache on this background thread, keyed by
 * the book's picture path. It then posts a CoverSetTask so the view is only changed on the UI
 * thread.
 */
package com.nordelor.ireader;

import android.graphics.Bitmap;

import com.nordelor.task.BitmapCache;

class CoverLoadThread extends Thread {
		final MFBookDetailActivity activity;

		CoverLoadThread(MFBookDetailActivity activity) {
			this.activity = activity;
		}

		public void run() {
			Bitmap bitmap = BitmapCache.getInstance(activity).loadFromDisk(
					BitmapCache.toCacheKey(activity.book.getBook_pic_Path()),
					true);
			activity.runOnUiThread(new CoverSetTask(this, bitmap));
		}
		
	}
