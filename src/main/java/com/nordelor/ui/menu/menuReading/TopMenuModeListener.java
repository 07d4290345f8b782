/*
 * On finger release, sends action 0 in full-screen mode 2, which closes the menu and overlays, or
 * action 1 in other modes. It then redraws the bookmark button without consuming the touch.
 */
package com.nordelor.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

class TopMenuModeListener implements View.OnTouchListener {
    final TopMenu_R topMenu;

    TopMenuModeListener(TopMenu_R topMenu_R) {
        this.topMenu = topMenu_R;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            if (topMenu.mode == 2) {
                topMenu.listener.handleAction(0);
            } else {
                topMenu.listener.handleAction(1);
            }
            topMenu.updateBookmarkButton();
        }
        return false;
    }
}
