/*
 * Plain holder for a listing's title, author, size, url and status, plus a public label; url and
 * status can be set only through the five-argument constructor.
 */
package com.nordelor.bookdb;

public class BookInfo {

    private String title;

    private String author;

    private int size;

    private String url;

    public String label;

    private int status;

    /**
     * Leaves every field null or zero until setters run.
     */
    public BookInfo() {

    }

    public BookInfo(String title, String author, int size, String url,
            int status) {
        this.url = url;
        this.status = status;
        this.title = title;
        this.author = author;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
