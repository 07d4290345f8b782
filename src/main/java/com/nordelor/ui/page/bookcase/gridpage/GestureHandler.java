/*
 * Returns true for down, scroll, fling and single-tap-up events and does nothing on long press.
 * BookcaseLayout feeds it every touch event but ignores its results, handling taps in its own
 * onTouchEvent.
 */
package com.nordelor.ui.page.bookcase.gridpage;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {

	final BookcaseLayout layout;

	GestureHandler(BookcaseLayout layout)
	{
		super();
		this.layout = layout;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}
}
