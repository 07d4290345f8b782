package com.nordelor.book.readerui;

import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.List;

/**
 * Paging contract. renderPage takes height before width.
 */
public interface PageRenderer {

	public  int getPageCount();

	public  void setPage(int pageNo);

	public  void renderPage(int height, int width, Rect topBottomRect,
                           int leftRightPadding, int topMargin, Typeface titleTypeface,
                           List textShadows, int reset);


	public  int getCurrentPage();

	public  void turnBackward();

	public  void turnForward();

	public  void pause();

	public  void resetPages();

}
