/*
 * Common base for Book, Bookmark and Note, storing their kind byte.
 */
package com.nordelor.bookdb;

public abstract class BookItem {

    public byte kind;

    public BookItem(byte type) {
        this.kind = type;
    }
}
