/*
 * Carries one count value to a CountListener: dispatch casts the given listener to CountListener,
 * so a listener of another type throws ClassCastException.
 */
package org.lanreren.core.event;

public class CountChangedEvent extends BaseEvent
{
    private final int count;

    @Override
    public void dispatch(Object listener)
    {
        notifyCountListener((CountListener) listener);
    }

    public CountChangedEvent(int count)
    {
        this.count = count;
    }

    public void notifyCountListener(CountListener countListener)
    {
        countListener.countChanged(count);
    }

}
