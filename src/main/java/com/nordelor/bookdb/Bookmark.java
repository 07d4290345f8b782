/*
 * A BookItem that carries a book id, name and path, or, through the two label constructors, only a
 * name and an order that defaults to 0.
 */
package com.nordelor.bookdb;

public class Bookmark extends BookItem {

    public int bookId;

    public String path;

    public String name;

    public int order = 0;

    public Bookmark(byte kind, int bookId, String markName, String markPath) {
        super(kind);
        this.bookId = bookId;
        this.name = markName;
        this.path = markPath;
    }

    public Bookmark(byte kind, String label) {
        super(kind);
        this.name = label;
    }

    public Bookmark(byte kind, String label, int order) {
        super(kind);
        this.order = order;
        this.name = label;
    }

}
