/*
 * Plain mutable record for one text entry, storing each constructor argument as given: id, name,
 * url, nesting level, start position, progress and type; TextGroup collects these.
 */
package com.nordelor.book.parse.data;

public class TextItem{
    public int id;
    public String name;
    public String url;
    public int level;
    public int start;
    public float progress;
    public int type;

    public TextItem(int id, String name, String url, int level, int start, float progress, int type){
        this.id = id;
        this.name = name;
        this.url = url;
        this.level = level;
        this.start = start;
        this.progress = progress;
        this.type = type;
    }
}
