/*
 * One chapter found in a text book: its title and the character position where it starts.
 */
package com.nordelor.book.parse;

import java.io.Serializable;

class CBTxtParser$GTxtChapterInfo implements Serializable
{
    int offset;
    String title;
    
    CBTxtParser$GTxtChapterInfo(final String title, final int offset) {
        super();
        this.title = null;
        this.offset = -1;
        this.title = title;
        this.offset = offset;
    }
}
