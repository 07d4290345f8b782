/*
 * Handles the zoom-in button. Releasing it reads the current PDF zoom factor as a whole percent,
 * adds 10 points and passes the result to the magnify panel.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

import org.lanreren.pdfdroid.PdfContext;

/**
 * Zoom in tap listener
 */
class MagnifyIncreaseTouchListener implements View.OnTouchListener {

    final Tip_Magnify magnify;

    MagnifyIncreaseTouchListener(final Tip_Magnify magnify) {
        this.magnify = magnify;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == 0) {
            v.setBackgroundResource(R.drawable.value_up_sel);
        } else if (event.getAction() == 1) {
            v.setBackgroundResource(R.drawable.value_up_un);

            int zoom = (int) (PdfContext.getInstance().getZoom() * 100);

            zoom += 10;
            // This cap stops zooming in beyond 500 percent: at zoom 5.0 the value 500 rises to 510
            // and is clamped back to 500.
            if (zoom > 500) zoom = 500;

            magnify.applyZoom(zoom);
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
