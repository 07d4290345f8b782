/*
 * Carries no data and only signals a finished zoom by calling onZoomCommit on the listener cast to
 * ZoomListener.
 */
package org.lanreren.core.event;

public class ZoomCommittedEvent extends BaseEvent
{
    @Override
    public void dispatch(Object listener)
    {
        notifyListener((ZoomListener) listener);
    }

    public void notifyListener(ZoomListener listener)
    {
    	listener.onZoomCommit();
    }
}
