/*
 * Touch listener that returns true for every event, which consumes each touch so the view's own
 * onTouchEvent, and with it any click handling, never runs.
 */
package com.nordelor.cbbook;

import android.view.MotionEvent;
import android.view.View;

class MenuBookInfoTouchListener implements View.OnTouchListener {
    final MenuBookInfo menu;

    MenuBookInfoTouchListener(MenuBookInfo info) {
        menu = info;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
