/*
 * Plain mutable record for one entry: id, name, url, nesting level, a start-to-end range, a
 * progress value, a display index and offset, a width and height, and a free-form extra string;
 * ItemGroup collects these.
 */
package com.nordelor.book.parse.data;

public class ContentItem{
    public int id;
    public String name;
    public String url;
    public int level;
    public int start;
    public int end;
    public float progress;
    public int showIndex;
    public int showOffset;
    public int width;
    public int height;
    public String extra;

    public ContentItem(int id, String name, String url, int level, int start, int end, float progress, int showIndex, int showOffset, int width, int height, String extra){
        this.id = id;
        this.name = name;
        this.url = url;
        this.level = level;
        this.start = start;
        this.end = end;
        this.progress = progress;
        this.showIndex = -1;
        this.showOffset = -1;
        this.width = width;
        this.height = height;
        this.extra = extra;
    }
}
