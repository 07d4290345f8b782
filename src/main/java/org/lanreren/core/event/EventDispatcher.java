/*
 * Keeps listeners in registration order and hands each in turn to the deliverTo method of the
 * object passed to notifyListeners; a listener added twice is delivered twice.
 */
package org.lanreren.core.event;

import java.util.ArrayList;

public class EventDispatcher
{
    private final ArrayList<Object> events = new ArrayList<Object>();


    public <T> void notifyListeners(EventListener<T> listener)
    {
        for (Object event : events)
        {
            listener.deliverTo((T) event);
        }
    }

    public void addListener(Object listener)
    {
        events.add(listener);
    }
}
