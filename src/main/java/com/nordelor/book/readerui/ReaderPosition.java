/*
 * Mutable holder for an index plus four rectangle edge coordinates.
 */
package com.nordelor.book.readerui;

public class ReaderPosition
{
    /** -1 when unset. */
    public int index = -1;
    public int left, top, right, bottom;
}
