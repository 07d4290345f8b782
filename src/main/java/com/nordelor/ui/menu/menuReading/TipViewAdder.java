/*
 * Runnable that adds the menu's tip label to its layout, sized to wrap its content (-2) and
 * centred in the parent (rule 13).
 */
package com.nordelor.ui.menu.menuReading;

import android.widget.RelativeLayout;

class TipViewAdder implements Runnable {
    final ReadingMenu menu;

    TipViewAdder(ReadingMenu readingMenu) {
        this.menu = readingMenu;
    }

    public void run() {
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, -2);
        tipParams.addRule(13);
        menu.layout.addView(menu.tipView, tipParams);
    }
}
