/*
 * Dismisses the reading menu on any touch of its layout, and returns false so the touch is not
 * consumed.
 */
package com.nordelor.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

class MenuDismissListener implements View.OnTouchListener {
    final ReadingMenu menu;

    MenuDismissListener(ReadingMenu readingMenu) {
        this.menu = readingMenu;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        menu.dismiss();
        return false;
    }
}
