package com.nordelor.book.readerui;

/**
 * Callback interface for page turns.
 */
public interface PageTurnListener
{
    /**
     * Implementations are notified once per page turn, in either direction.
     */
    public void turnPrevious();
    public void turnNext();
}
