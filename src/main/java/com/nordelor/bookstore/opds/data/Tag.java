/*
 * Plain holder pairing a tag name with its string value.
 */
package com.nordelor.bookstore.opds.data;

public class Tag {
    public String name;
    public String value;
}
