/*
 * Single method, refresh, for objects that can be asked to repaint.
 */
package com.nordelor.book.readerui;

public interface Repaintable {
	public void refresh();
}
