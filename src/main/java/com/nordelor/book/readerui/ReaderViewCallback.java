/*
 * View-side hooks to draw a page into a View, report whether an animation runs, and reset.
 */
package com.nordelor.book.readerui;

import android.view.View;

public interface ReaderViewCallback {
	void drawPage(int i, int j, PageListener pagelistener, View view, boolean flag);

	boolean isAnimating();

	void reset();
}
