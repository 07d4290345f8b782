package org.lanreren.core.event;

/**
 * An event handed to EventDispatcher.notifyListeners: the dispatcher passes it each registered
 * listener, and the event calls the listener's own method in dispatch.
 */
public abstract class BaseEvent implements EventListener<Object>
{
    public abstract void dispatch(Object listener);

    @Override
    public void deliverTo(Object listener)
    {
        dispatch(listener);
    }
}
