/*
 * Stores the current page, zero at start, and notifies listeners with a PageChangedEvent only when
 * setPage gets a different value, so repeating a page or setting 0 first fires nothing.
 */
package org.lanreren.core.state;

import org.lanreren.core.event.EventDispatcher;
import org.lanreren.core.event.PageChangedEvent;

public class PageState extends EventDispatcher
{
    private int page;

    public void setPage(int page)
    {
        if (this.page != page)
        {
            this.page = page;
            notifyListeners(new PageChangedEvent(page));
        }
    }
}
