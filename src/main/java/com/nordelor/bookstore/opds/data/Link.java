/*
 * Describes one feed link, with its rel, target, numeric type code, metadata and savePath, and
 * maps the type to a file extension.
 */
package com.nordelor.bookstore.opds.data;

import java.util.ArrayList;

public class Link {
    public String rel;
    public String href;
    public int type;
    public String length;
    public String title;
    public String mimeType;
    public String hreflang;
    public String activeFacet;
    public String facetGroup;

    public String savePath;

    public ArrayList properties = new ArrayList();

    /**
     * Types 4, 5 and 6 give .epub, .pdf and .fb2. Any other type gives null.
     */
    public String getFileExtension() {
        if (4 == type) return ".epub";
        else if (5 == type) return ".pdf";
        else if (6 == type) return ".fb2";
        return null;
    }
}
