/*
 * LinearLayout that never consumes touches itself, returning false so they pass back to its
 * parent.
 */
package org.lanreren.core.views;

import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PageViewZoomControls extends LinearLayout
{

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	protected PageViewZoomControls()
	{
		super(null);
	}
}
