/*
 * Gives the brightness down button its pressed look on ACTION_DOWN. On ACTION_UP it restores the
 * normal look and asks the owning Tip_SetLight panel to lower the brightness by one step.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

/**
 * Dim screen touch listener
 */
class LightDecreaseTouchListener implements View.OnTouchListener {

    final Tip_SetLight lightMenu;

    LightDecreaseTouchListener(final Tip_SetLight lightMenu) {
        this.lightMenu = lightMenu;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.drawable.value_down_sel);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundResource(R.drawable.value_down_un);
            lightMenu.decreaseBrightness();
        }
        // The event is never consumed.
        return false;
    }
}
