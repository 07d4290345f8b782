package org.lanreren.core.touch;

import android.view.MotionEvent;

/**
 * Gets the view's touches first. isZooming stays true from the end of a pinch until the view
 * resets it when the last finger lifts, so that the rest of the gesture is not read as a tap.
 */
public interface TouchListener
{
    boolean onTouchEvent(MotionEvent event);

    boolean isZooming();

    void setZooming(boolean zooming);
}
