/*
 * Handles the zoom-out button. Releasing it reads the current PDF zoom factor as a whole percent,
 * takes off 10 points and passes the result to the magnify panel.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

import org.lanreren.pdfdroid.PdfContext;

/**
 * Zoom out tap listener
 */
class MagnifyDecreaseTouchListener implements View.OnTouchListener {

    final Tip_Magnify magnify;

    MagnifyDecreaseTouchListener(final Tip_Magnify magnify) {
        this.magnify = magnify;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == 0) {
            v.setBackgroundResource(R.drawable.value_down_sel);
        } else if (event.getAction() == 1) {
            v.setBackgroundResource(R.drawable.value_down_un);
            int zoom = (int) (PdfContext.getInstance().getZoom() * 100);
            zoom -= 10;
            // This floor stops zooming out below 100 percent: at zoom 1.0 the value 100 drops to
            // 90 and is clamped back to 100.
            if (zoom < 100) zoom = 100;

            magnify.applyZoom(zoom);
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
