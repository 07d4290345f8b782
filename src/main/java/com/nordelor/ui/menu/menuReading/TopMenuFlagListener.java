/*
 * On finger release (action 1, ACTION_UP), toggles the top menu's bookmarked flag and sends the
 * matching action. In full-screen mode 2 it sends 2 to add a page bookmark and 5 to remove it; in
 * other modes it sends 3 and 4. The button is then redrawn, and returning false leaves the touch
 * unconsumed.
 */
package com.nordelor.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

class TopMenuFlagListener implements View.OnTouchListener {
    final TopMenu_R topMenu;

    TopMenuFlagListener(TopMenu_R topMenu_R) {
        this.topMenu = topMenu_R;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            if (!topMenu.bookmarked) {
                if (topMenu.mode == 2) {
                    topMenu.listener.handleAction(2);
                } else {
                    topMenu.listener.handleAction(3);
                }
                topMenu.bookmarked = true;
            } else {
                if (topMenu.mode == 2) {
                    topMenu.listener.handleAction(5);
                } else {
                    topMenu.listener.handleAction(4);
                }
                topMenu.bookmarked = false;
            }
            topMenu.updateBookmarkButton();
        }
        return false;
    }
}
