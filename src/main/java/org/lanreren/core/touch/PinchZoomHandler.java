/*
 * Turns two-finger touches into zoom changes on a shared ZoomState: a pointer-down records the
 * finger spread as baseline, each move scales the zoom by new over previous spread, and a
 * pointer-up clears the baseline, commits the zoom and sets zooming.
 */
package org.lanreren.core.touch;

import android.view.MotionEvent;

import org.lanreren.core.state.ZoomState;

public class PinchZoomHandler     implements TouchListener
{
    private float lastSpread;
    private ZoomState zoomState;
    private boolean zooming;

    public PinchZoomHandler(ZoomState zoomState)
    {
        this.zoomState = zoomState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Bit-mask test, so a pointer-down action carrying a pointer index in its upper bits still
        // matches.
        if ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN)
        {
            lastSpread = spacing(event);
        }
        else
        {
            if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP)
            {
                lastSpread = 0;
                zoomState.commitZoom();
                zooming =true;
            }
            else
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE && lastSpread != 0)
                {
                    float spread = spacing(event);
                    // Zoom scales by the spread ratio: at zoom 2, spread 100 to 150 gives 3; 100
                    // to 300 gives 6, capped to 5 below.
                    float newZoom = (zoomState.getZoom() * spread / lastSpread);
                    float maxZoom = 5;
                    zoomState.setZoom(newZoom > maxZoom ? maxZoom : newZoom);
                    lastSpread = spread;
                }
                else
                {
                    return false;
                }
            }
        }
        return true;
    }

    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers: (0,0) and (3,4) give 5.
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    @Override
    public boolean isZooming()
    {
        return zooming;
    }

    @Override
    public void setZooming(boolean zooming)
    {
        this.zooming = zooming;
    }
}
