/*
 * Holds the zoom factor, never below 1, and tells listeners about each change and about its
 * commit. setZoom clears the committed flag, so commitZoom fires one ZoomCommittedEvent and then
 * ignores repeated calls until the zoom changes again.
 */
package org.lanreren.core.state;

import org.lanreren.core.DocumentView;
import org.lanreren.core.event.EventDispatcher;
import org.lanreren.core.event.ZoomChangedEvent;
import org.lanreren.core.event.ZoomCommittedEvent;

public class ZoomState extends EventDispatcher
{
    private float zoom = 1;
    private boolean committed;

    public void setZoom(float newZoom)
    {
        // Clamps before comparing, so setZoom(0.5) while already at 1 changes nothing and fires no
        // event.
        newZoom = Math.max(newZoom, 1);
        if (zoom == newZoom)
        {
            return;
        }
        float old = this.zoom;
        zoom = newZoom;
        committed = false;
        notifyListeners(new ZoomChangedEvent(newZoom, old));
    }

    /**
     * The view hears every zoom change and commit as a ZoomListener.
     */
    public void setView(DocumentView view)
    {
        addListener(view);
    }

    public float getZoom()
    {
        return this.zoom;
    }

    public void commitZoom()
    {
        if (committed)
        {
            return;
        }
        committed = true;
        notifyListeners(new ZoomCommittedEvent());
    }
}
