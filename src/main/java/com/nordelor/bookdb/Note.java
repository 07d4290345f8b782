/*
 * A BookItem carrying one text string along with its kind.
 */
package com.nordelor.bookdb;

public class Note extends BookItem {

    public String text;

    public Note(byte type, String name) {
        super(type);
        this.text = name;
    }
}
