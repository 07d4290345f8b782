/*
 * Declares the page-turn operations a reader view offers: animated and finishing turns, a theme
 * change, and a flip attempt.
 */
package com.nordelor.book.readerui;

public interface FlipControl {
    void animateNext();

    void animatePrev();

    void setBookData(ReaderTheme themeData);

    void finishPrev();

    void finishNext();

    boolean tryFlip();
}
