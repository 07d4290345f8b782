/*
 * Serializable snapshot of CBTxtParser's state, filled by saveState and read back by restoreState,
 * so the chapters of an unfinished scan survive and the scan can resume from offset.
 */
package com.nordelor.book.parse;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CBTxtKeyInfo implements Serializable
{
    public int m_bookType;
    public int m_bookId;
    public String m_filePath;
    String encoding;
    int fileLength;
    boolean finished;
    List chapters;
    int offset;
    
    public CBTxtKeyInfo() {
        super();
        this.chapters = new LinkedList();
        this.fileLength = 0;
        this.finished = false;
        this.offset = 0;
    }
}
