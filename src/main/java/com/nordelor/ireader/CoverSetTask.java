/*
 * Runs on the UI thread with the bitmap that CoverLoadThread loaded, and sets it as the background
 * of the detail activity's iv_cover view. It reaches that activity through the parent thread's
 * field.
 */
package com.nordelor.ireader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class CoverSetTask implements Runnable {
		final CoverLoadThread parent;
		private final Bitmap bitmap;

		CoverSetTask(CoverLoadThread parent, Bitmap bitmap) {
			this.parent = parent;
			this.bitmap = bitmap;
		}

		public void run() {
			// A null bitmap leaves the view's current background unchanged.
			if (this.bitmap != null) {
				ImageView ivCover = (ImageView) this.parent.activity
						.findViewById(R.id.iv_cover);
				ivCover.setBackgroundDrawable(new BitmapDrawable(this.bitmap));
			}
		}
		
}
