package com.nordelor.book.parse.fb2;

import com.nordelor.book.parse.Fb2BookParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads an FB2 file from its start and drives the handler callbacks of Fb2BookParser.
 * <p>
 * The first &lt;body&gt; opens chapter 0 (startChapter); every &lt;section&gt; and every later body
 * (such as the notes) starts the next chapter through nextChapter, whose first call after
 * startChapter the handler consumes without counting, so the body's own title and epigraph join
 * the first section. Reading stops as soon as nextChapter reports that the requested chapter is
 * complete, or at the end of the document (finalizeChapter).
 * <p>
 * Kind codes kept on the handler's byte stack, one per open element inside a body:
 * '\'' structure (body, section, title, epigraph, poem, stanza, cite, table...): loose text there
 * is ignored; '&amp;' a paragraph (p, v, subtitle, text-author, td, th), which opens a text block;
 * '\n' an image, which makes an image block; 'e' inline markup (emphasis, strong, a, code...),
 * whose text joins the paragraph. Inside &lt;description&gt; every element is '(', where
 * paragraphs open no block; only &lt;book-title&gt; is collected there for the book title.
 */
public class Fb2ChapterParser {
    private static final byte KIND_STRUCTURE = '\'';
    private static final byte KIND_PARAGRAPH = '&';
    private static final byte KIND_IMAGE = '\n';
    private static final byte KIND_INLINE = 'e';
    private static final byte KIND_DESCRIPTION = '(';

    private final int bookId;
    private final String path;
    private final Fb2BookParser handler;

    private volatile InputStream stream;
    private int currentChapter = 0;
    private boolean firstChapterCall;

    public Fb2ChapterParser(int bookId, String path, Fb2BookParser handler) {
        this.bookId = bookId;
        this.path = path;
        this.handler = handler;
    }

    /** Index of the chapter whose blocks the handler is collecting. */
    public int getCurrentChapter() {
        return currentChapter;
    }

    /**
     * Reads the book until chapterIndex is complete (-1, the indexing pass, reads it all).
     * itemIndex is not needed: the whole chapter is always collected. Returns false when the file
     * cannot be read as FB2 (unreadable, not XML, or without a body).
     */
    public synchronized boolean parse(int chapterIndex, int itemIndex) {
        close();
        currentChapter = 0;
        firstChapterCall = true;
        while (handler.removeLastByte()) {
            // drop what an interrupted earlier pass left on the stack
        }
        boolean started = false;
        try {
            stream = new FileInputStream(path);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(stream, null);

            boolean inDescription = false;
            boolean inBookTitle = false;
            int bodyDepth = 0;       // element depth of the open body, 0 outside
            int bodies = 0;
            int sectionDepth = 0;
            int paragraphDepth = 0;
            int codeDepth = 0;
            int titleDepth = 0;      // titles of sections announced with startTitle
            int depth = 0;
            int[] holder = new int[2];

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    String name = localName(parser.getName());
                    if (bodyDepth > 0) {
                        byte kind;
                        if (name.equals("section")) {
                            sectionDepth++;
                            if (nextChapter(sectionDepth)) return true;
                            kind = KIND_STRUCTURE;
                        } else if (name.equals("title")) {
                            handler.flushText();
                            // Section titles, and the titles of later bodies (notes), name their
                            // chapter.
                            if (sectionDepth > 0 || bodies > 1) {
                                handler.startTitle();
                                titleDepth++;
                            }
                            kind = KIND_STRUCTURE;
                        } else if (name.equals("p") || name.equals("v") || name.equals("subtitle")
                                || name.equals("text-author") || name.equals("td") || name.equals("th")) {
                            handler.addAmpersand();
                            paragraphDepth++;
                            kind = KIND_PARAGRAPH;
                        } else if (name.equals("empty-line")) {
                            handler.addAmpersand();
                            handler.flushText();
                            kind = KIND_STRUCTURE;
                        } else if (name.equals("image")) {
                            handler.appendByte(KIND_IMAGE);
                            handler.addItem(KIND_IMAGE);
                            String href = href(parser);
                            if (href != null) handler.addImage(href);
                            kind = 0;
                        } else if (name.equals("emphasis") || name.equals("strong") || name.equals("a")
                                || name.equals("style") || name.equals("strikethrough") || name.equals("sub")
                                || name.equals("sup") || name.equals("code")) {
                            if (name.equals("code")) codeDepth++;
                            kind = KIND_INLINE;
                        } else {
                            kind = paragraphDepth > 0 ? KIND_INLINE : KIND_STRUCTURE;
                        }
                        if (kind != 0) handler.appendByte(kind);
                    } else if (name.equals("body")) {
                        if (!started) {
                            handler.startChapter();
                            started = true;
                        } else if (nextChapter(0)) {
                            return true;
                        }
                        bodyDepth = depth;
                        bodies++;
                        handler.appendByte(KIND_STRUCTURE);
                    } else if (name.equals("description")) {
                        inDescription = true;
                    } else if (inDescription && name.equals("book-title")) {
                        inBookTitle = true;
                        handler.startCollecting();
                    }
                    if (inDescription) handler.appendByte(KIND_DESCRIPTION);
                } else if (event == XmlPullParser.END_TAG) {
                    String name = localName(parser.getName());
                    if (bodyDepth > 0) {
                        handler.onEndTag(peekKind(name, paragraphDepth));
                        handler.removeLastByte();
                        if (depth == bodyDepth) {
                            handler.flushText();
                            bodyDepth = 0;
                        } else if (name.equals("section")) {
                            sectionDepth--;
                        } else if (name.equals("title")) {
                            if (titleDepth > 0) {
                                handler.flushText();
                                handler.endTitle();
                                titleDepth--;
                            }
                        } else if (name.equals("p") || name.equals("v") || name.equals("subtitle")
                                || name.equals("text-author") || name.equals("td") || name.equals("th")) {
                            handler.flushText();
                            paragraphDepth--;
                        } else if (name.equals("image")) {
                            // An image inside a paragraph: the rest of the paragraph goes on in a
                            // new text block.
                            if (paragraphDepth > 0) handler.addAmpersand();
                        } else if (name.equals("code")) {
                            codeDepth--;
                        }
                    } else if (inDescription) {
                        handler.removeLastByte();
                        if (name.equals("description")) {
                            inDescription = false;
                        } else if (inBookTitle && name.equals("book-title")) {
                            inBookTitle = false;
                            handler.stopCollecting();
                            handler.setTitle();
                        }
                    }
                    depth--;
                } else if (event == XmlPullParser.TEXT) {
                    if (bodyDepth > 0 || inBookTitle) {
                        char[] ch = parser.getTextCharacters(holder);
                        if (ch != null && holder[1] > 0) {
                            handler.appendChars(ch, holder[0], holder[1], codeDepth > 0);
                        }
                    }
                }
                event = parser.next();
            }
            if (started) {
                handler.flushText();
                handler.finishChapter();
                handler.finalizeChapter();
                handler.finishOnBookEnd();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close();
        }
        return started;
    }

    /**
     * Ends the running chapter and asks the handler for the next one. Returns true when the
     * requested chapter is complete and reading must stop.
     */
    private boolean nextChapter(int level) {
        handler.flushText();
        handler.finishChapter();
        if (handler.nextChapter(level)) {
            return true;
        }
        if (firstChapterCall) {
            firstChapterCall = false;
        } else {
            currentChapter++;
        }
        return false;
    }

    /** The kind code the element being closed was pushed with (as onEndTag reports it). */
    private static byte peekKind(String name, int paragraphDepth) {
        if (name.equals("p") || name.equals("v") || name.equals("subtitle") || name.equals("text-author")
                || name.equals("td") || name.equals("th")) {
            return KIND_PARAGRAPH;
        }
        if (name.equals("image")) {
            return KIND_IMAGE;
        }
        return paragraphDepth > 0 ? KIND_INLINE : KIND_STRUCTURE;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return (colon >= 0 ? name.substring(colon + 1) : name).toLowerCase();
    }

    /** The l:href / xlink:href (or plain href) attribute of the current tag. */
    static String href(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attr = parser.getAttributeName(i);
            if (attr.equals("href") || attr.endsWith(":href")) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /** Closes the file; a parse running on another thread then stops with an I/O error. */
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream = null;
        }
    }
}
