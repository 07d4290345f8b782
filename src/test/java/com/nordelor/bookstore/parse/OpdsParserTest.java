/*
 * Feeds XML strings to OpdsParser and checks what it hands back through a ParseCallback. The
 * parser does its work in the constructor, so parse() reads the callback's fields right after
 * constructing it. A successful parse leaves an ATOMFeed in feed, and a rejected document leaves a
 * byte in status. Relative links in the sample feed are resolved against BASE.
 */
package com.nordelor.bookstore.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordelor.bookstore.opds.data.ATOMFeed;
import com.nordelor.bookstore.opds.data.Entry;
import com.nordelor.bookstore.opds.data.Link;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Reading an OPDS catalog feed: entries, their links and covers, and the next-page link. */
public class OpdsParserTest {

    private static final String BASE = "http://127.0.0.1:8080/opds/catalog.xml";

    private static class Result implements ParseCallback {
        Object feed;
        /**
         * Stays -1 if onStatus is never called, so a test can tell no status from status 0.
         */
        int status = -1;
        public void onSuccess(Object result) { feed = result; }
        public void onStatus(byte s) { status = s; }
    }

    private static Result parse(String xml) {
        Result r = new Result();
        // The parser object itself is dropped; results arrive only through r.
        new OpdsParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), r, BASE);
        return r;
    }

    @Test
    public void readsEntriesLinksCoversAndNextPage() {
        Result r = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opds=\"http://opds-spec.org/2010/catalog\">"
                + "<id>urn:cat</id><title>书库</title>"
                + "<link rel=\"self\" href=\"catalog.xml\" type=\"application/atom+xml\"/>"
                + "<link rel=\"next\" href=\"/opds/catalog.xml?page=2\" type=\"application/atom+xml\"/>"
                + "<entry><title>红楼梦</title><id>b1</id><author><name>曹雪芹</name></author>"
                + "<summary>  一部小说 </summary>"
                + "<link rel=\"http://opds-spec.org/acquisition\" href=\"books/b1.epub\" type=\"application/epub+zip\"/>"
                + "<link rel=\"http://opds-spec.org/image\" href=\"covers/b1.png\" type=\"image/png\"/>"
                + "<link rel=\"http://opds-spec.org/image/thumbnail\" href=\"covers/b1-t.png\" type=\"image/png\"/>"
                + "</entry>"
                + "<entry><title>Fiction</title><id>s1</id>"
                + "<link rel=\"subsection\" href=\"http://127.0.0.1:8080/opds/fiction.xml\" type=\"application/atom+xml;profile=opds-catalog\"/>"
                + "</entry>"
                + "<entry><title>No link</title><id>x</id></entry>"
                + "</feed>");
        assertTrue("a feed is delivered", r.feed instanceof ATOMFeed);
        ATOMFeed feed = (ATOMFeed) r.feed;
        assertEquals("书库", feed.title);
        assertEquals("entries without acquisition or subsection links are dropped", 2, feed.entrys.size());

        Entry book = (Entry) feed.entrys.get(0);
        assertEquals("红楼梦", book.title);
        // The summary comes back without the spaces around it.
        assertEquals("一部小说", book.summary);
        assertTrue(book.hasAcquisitionLink());
        Link epub = (Link) book.links.get(0);
        assertEquals("http://127.0.0.1:8080/opds/books/b1.epub", epub.href);
        // The epub acquisition link is given type 4.
        assertEquals(4, epub.type);
        // Cover and thumbnail come from the image and image/thumbnail rels, each resolved against
        // BASE.
        assertEquals("http://127.0.0.1:8080/opds/covers/b1.png", book.getCoverLink().href);
        assertEquals("http://127.0.0.1:8080/opds/covers/b1-t.png", book.getThumbnailLink().href);

        Entry section = (Entry) feed.entrys.get(1);
        // An absolute href is kept as given.
        assertEquals("http://127.0.0.1:8080/opds/fiction.xml", section.getSubsectionLink().href);

        assertTrue(feed.hasNextPaging());
        // The rel=next link makes hasNextPaging true; with no previous link, getPreviousPageUrl is
        // null.
        assertEquals("http://127.0.0.1:8080/opds/catalog.xml?page=2", feed.getNextPageUrl().href);
        assertNull(feed.getPreviousPageUrl());
    }

    @Test
    public void rejectsADocumentThatIsNoFeed() {
        // A document whose root is not a feed reports status 2; an unclosed feed reports 1.
        assertEquals("another root stops the parse", 2, parse("<html><body/></html>").status);
        assertEquals("broken XML is an error", 1, parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>").status);
    }
}
