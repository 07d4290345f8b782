/*
 * Receives, one per call, each listener that EventDispatcher.notifyListeners walks over.
 */
package org.lanreren.core.event;

public interface EventListener<T>
{
    void deliverTo(T listener);
}
