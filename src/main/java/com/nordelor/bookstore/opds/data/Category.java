/*
 * Plain holder for a category's label, term and scheme strings.
 */
package com.nordelor.bookstore.opds.data;

public class Category {
    public String label;
    public String term;
    public String scheme;
}
