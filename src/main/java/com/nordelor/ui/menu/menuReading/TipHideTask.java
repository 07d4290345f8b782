/*
 * Runnable that showTip posts with a delay to hide the tip label.
 */
package com.nordelor.ui.menu.menuReading;

final class TipHideTask implements Runnable {
    final ReadingMenu menu;

    TipHideTask(ReadingMenu readingMenu) {
        this.menu = readingMenu;
    }

    @Override
    public void run() {
        menu.hideTip();
    }
}
