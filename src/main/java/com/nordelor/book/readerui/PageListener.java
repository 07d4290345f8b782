/*
 * Declares two callbacks, one for a page change and one for a note change.
 */
package com.nordelor.book.readerui;

public interface PageListener {
    void onPageChanged(int i, int number);

    void onNoteChanged(int pos, String reason);
}
