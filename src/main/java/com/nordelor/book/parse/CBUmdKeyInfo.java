package com.nordelor.book.parse;

import java.io.Serializable;
import java.util.Vector;

public class CBUmdKeyInfo implements Serializable
{
    public int[] mChapOffsetInfoArray;
    long totalSize;
    long contentStart;
    String[] chapterTitles;
    Vector pageOffsets;
    byte bookType;
    String[] metadata;
    
    /**
     * Takes UmdBookParser's fields in the order UmdBookParser.open passes them. The arrays and the
     * vector are kept by reference, not copied. Serializing requires every element of pageOffsets
     * to be serializable.
     */
    public CBUmdKeyInfo(final byte bookType, final String[] metadata, final long totalSize, final long contentStart, final String[] chapterTitles, final Vector pageOffsets, final int[] mChapOffsetInfoArray) {
        super();
        this.bookType = bookType;
        this.metadata = metadata;
        this.totalSize = totalSize;
        this.contentStart = contentStart;
        this.chapterTitles = chapterTitles;
        this.pageOffsets = pageOffsets;
        this.mChapOffsetInfoArray = mChapOffsetInfoArray;
    }
}
