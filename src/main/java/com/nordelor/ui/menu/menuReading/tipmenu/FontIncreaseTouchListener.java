/*
 * Handles touches on the font-size up button. A press (action 0) shows the pressed background. A
 * release (action 1) restores the normal background and raises the shared ReaderSettings.fontSize
 * by one. It then shows the new size as a tip, applies it through the reader controller and moves
 * the font menu's progress cursor.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.menu.menuReading.ReadingMenu;

/**
 * Increase font size touch listener
 */

class FontIncreaseTouchListener implements View.OnTouchListener {

    final Tip_SetFont fontMenu;

    FontIncreaseTouchListener(final Tip_SetFont fontMenu) {
        this.fontMenu = fontMenu;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == 0) {
            v.setBackgroundResource(R.drawable.value_up_sel);
        } else if (event.getAction() == 1) {
            v.setBackgroundResource(R.drawable.value_up_un);
            // The upper bound is 60: a release at 59 gives 60, and any later release changes
            // nothing.
            if (ReaderSettings.fontSize < 60) {
                ReaderSettings.fontSize++;
                ReadingMenu.getInstance().showTip(
                        ReaderSettings.fontSize + "P", 35);
                ReaderController.getInstance().setFontSize(
                        ReaderSettings.fontSize);
                fontMenu.progressBar.updateCursor(ReaderSettings.fontSize,
                        1);
            }
        }
        // Returning false leaves the event unconsumed, so other handlers on the view still see it.
        return false;
    }
}
