/*
 * Turns touches on a BottomMenu_R into choices. A press selects and highlights the column under
 * the finger, and the release sends that item's tipId to the menu's ReadingMenu.
 */
package com.nordelor.ui.menu.menuReading;

import android.view.MotionEvent;
import android.view.View;

class BottomMenuTouchListener implements View.OnTouchListener {

	final BottomMenu_R bottomMenu;

	BottomMenuTouchListener(BottomMenu_R bottomMenu) {
		this.bottomMenu = bottomMenu;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (bottomMenu.items == null || bottomMenu.items.size() == 0)
				break;
			int x = (int) motionEvent.getX();

			// Columns share the width equally. With a width of 480 and 4 items, each column is 120
			// px, so x 250 gives index 2.
			bottomMenu.selectedIndex = x
					/ (bottomMenu.width / bottomMenu.items.size());

			if (bottomMenu.selectedIndex >= bottomMenu.items.size())
				break;
			bottomMenu.refresh();
			break;
		case MotionEvent.ACTION_UP:
			if (bottomMenu.selectedIndex >= 0
					&& bottomMenu.selectedIndex < bottomMenu.items.size()) {
				bottomMenu.listener
						.handleAction(((MenuItem2) bottomMenu.items.get(bottomMenu.selectedIndex)).tipId);
			}
			break;
		}
		// Returning false lets the GridView handle the event as well.
		return false;
	}
}
