package com.nordelor.book.parse;

import com.nordelor.book.parse.fb2.FB2ChapterInfo;

import java.io.Serializable;
import java.util.LinkedList;

public class CBFb2KeyInfo implements Serializable
{
    public LinkedList<FB2ChapterInfo> mChapters;
    /**
     * Characters of all chapters, as computeChapterSize counts them (an image counts as one).
     */
    int totalChars;
    int version;
    
    public CBFb2KeyInfo() {
        super();
        // Stays null until the first addChapter, so a book with no chapters keeps a null list.
        this.mChapters = null;
    }
    
    public void addChapter(final FB2ChapterInfo fb2ChapterInfo) {
        if (this.mChapters == null) {
            this.mChapters = new LinkedList<FB2ChapterInfo>();
        }
        this.mChapters.add(fb2ChapterInfo);
    }
}
