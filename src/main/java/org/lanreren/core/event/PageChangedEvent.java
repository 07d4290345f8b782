/*
 * Carries one page number to a PageListener; dispatch casts the given listener to PageListener, so
 * another type throws ClassCastException.
 */
package org.lanreren.core.event;

public class PageChangedEvent extends BaseEvent
{
    private final int page;

    @Override
    public void dispatch(Object listener)
    {
        notifyPageListener((PageListener) listener);
    }

    public PageChangedEvent(int page)
    {
        this.page = page;
    }

    public void notifyPageListener(PageListener pageListener)
    {
        pageListener.pageChanged(page);
    }

}
