/*
 * Callback receiving a chosen menu entry's numeric id and its text.
 */
package com.nordelor.ui.menu;

public interface MenuSelectListener {
	public void onMenuSelected(int id, String text);
}
