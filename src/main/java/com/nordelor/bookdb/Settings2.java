/*
 * Plain holder for a numbered entry's title, author and cover, plus font fields that no
 * constructor sets.
 */
package com.nordelor.bookdb;

public class Settings2 {

    public String font;

    public String fontPath;

    /**
     * Defaults to 1, which only the no-argument constructor keeps.
     */
    public byte type = 1;

    public int number;

    public String title;
    
    public String author;

    public String cover;

    public Settings2(int number,String title,String author, String cover,byte type) {
        super();
        this.number = number;
        this.title = title;
        this.author = author;
        this.cover = cover;
        this.type = type;
    }
    public Settings2(){
        super();
    }
    public Settings2(String title,String author,String cover,byte type) {
        super();
        this.title = title;
        this.author = author;
        this.cover = cover;
        this.type = type;

    }

}
