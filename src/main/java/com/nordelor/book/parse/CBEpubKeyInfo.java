/*
 * Serializable holder for what an EPUB parse found: the chapter directory, paths, cover, metadata,
 * character count and version, stored and restored as one object.
 */
package com.nordelor.book.parse;

import com.nordelor.book.parse.epub.CBMultiMap;

import java.io.Serializable;

public class CBEpubKeyInfo implements Serializable
{
    /**
     * Both this field and metadata are set non-null, so their types must be serializable too for
     * this object to serialize.
     */
    CBEpubParser.EpubDirectory chapters;
    String baseDir;
    String coverPath;
    int totalCharCount;
    CBMultiMap metadata;
    String opfPath;
    int version;
    
    /**
     * Metadata and chapters start empty rather than null.
     */
    public CBEpubKeyInfo() {
        super();
        this.metadata = new CBMultiMap();
        this.chapters = new CBEpubParser.EpubDirectory();
    }
}
