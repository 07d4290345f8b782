/*
 * Single-tap handler for TapMenu: the tap's x picks a label through indexAt, and a hit reports
 * that label's index and the menu's position to its listener.
 */
package com.nordelor.ui.menu;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nordelor.book.readerui.PageLabel;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

	final TapMenu owner;
	
	TapGestureListener(TapMenu tapMenu) {
		this.owner = tapMenu;
	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		if (owner.listener != null) {
			int x = (int)e.getX();
			int flag = owner.indexAt(x);
			if (flag != -1) {
			PageLabel i = (PageLabel)TapMenu.items.get(flag);
			owner.listener.onPageChanged(i.index, owner.position);
			}
		}
		return true;
	}
}
