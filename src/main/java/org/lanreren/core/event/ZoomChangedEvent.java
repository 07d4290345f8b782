/*
 * Carries the new and previous zoom factors to a ZoomListener; the constructor takes them
 * new-first, and dispatch casts its argument to ZoomListener, throwing ClassCastException for
 * other types.
 */
package org.lanreren.core.event;

public class ZoomChangedEvent extends BaseEvent
{
    private final float zoom;
    private final float previousZoom;

    @Override
    public void dispatch(Object listener)
    {
        notifyZoomListener((ZoomListener) listener);
    }

    public ZoomChangedEvent(float zoom, float oldZoom)
    {
        this.zoom = zoom;
        previousZoom = oldZoom;
    }

    public void notifyZoomListener(ZoomListener zoomListener)
    {
        zoomListener.onZoomChange(zoom, previousZoom);
    }
}
