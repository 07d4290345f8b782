/*
 * Callback that receives the new page number from a PageChangedEvent.
 */
package org.lanreren.core.event;

public interface PageListener
{
    void pageChanged(int page);
}
