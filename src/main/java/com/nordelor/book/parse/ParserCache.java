/*
 * Single shared cache of up to three book parsers in insertion order; getParser reuses one by book
 * id or creates and caches a new one, and caching a fourth closes the oldest.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书解析器缓存管理.
 * 缓存3个本，超出时丢弃最早加入的
 */
public class ParserCache {
    private static ParserCache instance = null;
    private List parsers = new ArrayList(3);

    private ParserCache() {
    }

    public static ParserCache getInstance() {
        if (instance == null) {
            instance = new ParserCache();
        }
        return instance;
    }

    public BookParser getParser(int bookId, int format, String filePath) {
        BookParser parser = null;
        // A non-positive format is recomputed from the file extension.
        if (!BookParser.isValidFormat(format)) {
            format = BookParser.getFormatFromName(filePath);
        }

        for(int i=0; i<parsers.size(); i++) {
            parser = (BookParser)parsers.get(i);
            // Matched by book id alone, so another format or path for that id still returns this
            // parser.
            if (parser.bookId == bookId) return parser;
        }

        parser = BookParser.create(bookId, format, filePath);
        if (parser == null) parser = null;
        else if (parser.isValid()) {
            cacheParser(parser);
        }
        else if (parser.isOpenable()) {
            cacheParser(parser);
            parser.open();
        }
        else parser = null;

        return parser;
    }

    public void releaseAll() {
        while (parsers.size() > 0) {
            ((BookParser)parsers.get(0)).close();
            parsers.remove(0);
        }
    }

    private void cacheParser(BookParser parser) {
        //超出缓存大小, 清除最早加入的
        while (parsers.size() >= 3) {
            BookParser old = (BookParser)parsers.get(0);
            old.close();
            parsers.remove(0);
        }

        parsers.add(parser);
    }

    public Bitmap loadCover(int bookId, int format, String filePath) {
        // Built fresh for the cover and not cached.
        BookParser parser = BookParser.create(bookId, format, filePath);
        if (parser == null) return null;
        return parser.getCover();
    }
}
