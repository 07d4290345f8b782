/*
 * Callback that receives the new counter value whenever a CountChangedEvent reaches it.
 */
package org.lanreren.core.event;

public interface CountListener
{
    void countChanged(int page);
}
