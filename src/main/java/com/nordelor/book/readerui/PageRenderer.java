/*
 * Declares the page count, getting and setting the current page, single turns back and forward,
 * pause and reset, and renderPage, which takes the target size, a top and bottom rect, side
 * padding, top margin, title typeface, a shadows list and an int reset argument.
 */
package com.nordelor.book.readerui;

import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.List;

/**
 * Paging contract of the continuous-scroll view.
 */
public interface PageRenderer {

	public  int getPageCount();

	public  void setPage(int pageNo);

	public  void renderPage(int width, int height, Rect topBottomRect,
                           int leftRightPadding, int topMargin, Typeface titleTypeface,
                           List textShadows, int reset);


	public  int getCurrentPage();

	public  void turnBackward();

	public  void turnForward();

	public  void pause();

	public  void reset();

}
