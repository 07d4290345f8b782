/*
 * Holds one book's stored record fields, a loaded cover bitmap, a download task and layout values
 * such as width, height and scale, as a BookItem of kind 0.
 */
package com.nordelor.bookdb;

import android.graphics.Bitmap;

import com.nordelor.download.DownloadTask;

public class Book extends BookItem {

    public int bookId;

    public int bookcaseId;

    public String bookName;

    public String bookPath;

    public int lastChapter;

    public int lastRead;

    public float readTime;

    public int tag;

    public int progress = 0;

    public String remark = "";

    public Bitmap cover;

    public String coverPath;

    public int chapterCount;

    public boolean selected = false;

    public int sortOrder = 0;

    public int groupId;

    public int width;
    public int height;
    
    public float scale = 1F;
    
    public DownloadTask bookSkin;

    public String author;

    /**
     * Builds an unsaved book with id -1, bookcase 0, no author or cover, zero reading state, width
     * 0, height -1, order 0 and scale 1, and randomIndex() as chapterCount.
     */
    public Book(String bookName, String bookPath,
            int groupId, int tag,String remark, int progress) {
        this(-1, 0, bookName, bookPath, groupId, null, randomIndex(), null, 0, 0, 0, tag,
        		remark, 0, -1, progress, 0,1F);
    }

    /**
     * bookPath must be non-null. A leading /mnt/sdcard becomes /sdcard, so /mnt/sdcard/a.txt is
     * stored as /sdcard/a.txt, and a null remark becomes an empty string.
     */
    public Book(int bookId, int bookcaseId, String bookName,
            String bookPath, int groupId,String author, int chapterCount,
            String coverPath, int lastChapter, int lastRead, float readTime,
            int tag,String remark, int width, int height, int progress, int orderr,float scale) {
        super((byte) 0);
        this.bookId = bookId;
        this.bookcaseId = bookcaseId;
        this.bookName = bookName;
        this.bookPath = bookPath.replaceFirst("^/mnt/sdcard", "/sdcard");
        this.groupId = groupId;
        this.author = author;
        this.chapterCount = chapterCount;
        this.coverPath = coverPath;
        this.lastChapter = lastChapter;
        this.lastRead = lastRead;
        this.readTime = readTime;
        this.tag = tag;
        this.remark = remark;
        if (null == this.remark)
        	this.remark = "";
        this.width = width;
        this.height = height;
        this.progress = progress;
        this.sortOrder = orderr;
        this.scale = scale;
    }
    
    /**
     * Math.random() is below 1, so multiplying by 3 and truncating gives 0, 1 or 2.
     */
    public static int randomIndex() {
        return  (int) (Math.random()*3);
    }
    
    public void clearCover() {
    	cover = null;
    }
    
    /**
     * Zero or negative readTime counts as unread.
     */
    public boolean isUnread() {
        return readTime <= 0;
    }

}
