package com.nordelor.book.parse;

import java.io.Serializable;
import java.util.Vector;

public class CBUmdKeyInfo implements Serializable
{
    public int[] mChapOffsetInfoArray;
    long contentSize;
    long contentStart;
    String[] labels;
    Vector blocks;
    byte type;
    String[] titles;
    
    /**
     * The arrays and the vector are kept by reference, not copied. Serializing requires every
     * element of blocks to be serializable.
     */
    public CBUmdKeyInfo(final byte type, final String[] titles, final long contentStart, final long contentSize, final String[] labels, final Vector blocks, final int[] mChapOffsetInfoArray) {
        super();
        this.type = type;
        this.titles = titles;
        this.contentStart = contentStart;
        this.contentSize = contentSize;
        this.labels = labels;
        this.blocks = blocks;
        this.mChapOffsetInfoArray = mChapOffsetInfoArray;
    }
}
