/*
 * Plain holder for an author's name, URI and email strings.
 */
package com.nordelor.bookstore.opds.data;

public class Author {
    public String name;
    public String uri;
    public String email;
}
