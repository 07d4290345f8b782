/*
 * Runnable that adds the activity's tipView to the activity's window manager as a centered,
 * wrap-content overlay of application window type.
 */
package com.nordelor.cbbook;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

class CoverViewRunnable implements Runnable {
    final MyBookActivity activity;
    CoverViewRunnable(MyBookActivity activity){
        this.activity=activity;

    }

    public void run() {
        LayoutParams winParams;
        // The flags stop the overlay from taking focus or receiving touches, so input still
        // reaches the window beneath it, and the translucent format allows partly see-through
        // pixels.
        winParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT		//半透明
        );
        winParams.gravity = Gravity.CENTER;//窗口居中

        // The window manager throws if the same view is added again while still attached, so
        // tipView must be removed before this runs a second time.
        activity.windowManager.addView(activity.tipView, winParams);
    }
}
