package org.lanreren.core;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Adds the tip view to the window, centred, over the pages; it takes no focus or touches.
 * onDestroy removes it again.
 */
class ToolbarInitTask implements Runnable {
	final BaseViewerActivity activity;

	ToolbarInitTask(BaseViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		activity.windowManager.addView(activity.tipView, params);
	}
}
