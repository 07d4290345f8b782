/*
 * Tests each book parser through ParserCache, with graphics rendered natively so bitmaps and cover
 * pixels can be checked. Books are built by TestBooks into a per-test folder; the helpers walk a
 * chapter's blocks, join their text, check image blocks and compare JPEG-stored colours within a
 * tolerance. tearDown empties the parser cache and deletes saved book data, so ids can be reused
 * from test to test.
 */
package com.nordelor.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.TypedValue;
import com.nordelor.book.parse.index.TextIndexer;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The parsers as the reader reaches them: ParserCache.getParser, as ReaderController.loadParser calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookParsersTest {
    private File dir;

    @Before
    public void setUp() {
        AppDriver.start();
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // Releasing the cache before clearAllBooks leaves no parser alive whose saved data has
        // just been deleted.
        ParserCache.getInstance().releaseAll();
        BookParser.clearAllBooks();
    }

    private static BookParser parser(int id, File f) {
        // The format comes from the file name (txt is 2, epub 1) and the id picks the cache slot.
        return ParserCache.getInstance().getParser(id, BookParser.getFormatFromName(f.getPath()), f.getPath());
    }

    /** The blocks of one chapter, walking getNextItem from its first block. */
    private static List<BlockInfo> chapter(BookParser p, int c) {
        List<BlockInfo> out = new ArrayList<BlockInfo>();
        // A block's start is its chapter index, so the walk stops at the first block of chapter
        // c+1 or at the end of the book.
        for (BlockInfo b = p.getChapterItem(c, 0); b != null && b.start == c; b = p.getNextItem(b))
            out.add(b);
        return out;
    }

    private static String text(List<BlockInfo> blocks) {
        StringBuilder s = new StringBuilder();
        // Only type 1 blocks carry text; each is followed by '|', so a heading that forms its own
        // block shows as 'heading|'.
        for (BlockInfo b : blocks)
            if (b.type == 1)
                s.append((String) b.payload).append('|');
        return s.toString();
    }

    /** Checks the chapter's image block (size 60x80) and renders it as the reader does: chapter, item. */
    private static void assertImage(BookParser p, List<BlockInfo> blocks) {
        for (BlockInfo b : blocks)
            if (b.type == 4) {
                TypedValue img = (TypedValue) b.payload;
                // The image block's TypedValue holds the width in index and the height in count.
                assertEquals(60, img.index);
                assertEquals(80, img.count);
                // Rendered with the block's start and end as chapter and item; though 200 by 300
                // is offered, the bitmap keeps its 60-pixel width.
                Bitmap bmp = p.renderRegion(img, 200, 300, b.start, b.end);
                assertEquals(60, bmp.getWidth());
                return;
            }
        throw new AssertionError("no image block");
    }

    /** Covers are stored as JPEG: colours come back within a few steps. */
    private static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red within 6 each, ignoring alpha: expected
        // 0xFF2878C8 accepts an actual 0xFF2A76C9.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 6);
    }

    /** Waits for the chapter scan the reader starts for an unscanned TXT book, run here by hand. */
    private static void scan(CBTxtParser p, File f) {
        scan(p, f, p.getOffset());
    }

    private static void scan(CBTxtParser p, File f, int from) {
        // The indexer starts at the given character offset with the parser's detected encoding and
        // reports to the parser, which must call itself finished once the indexer stops.
        TextIndexer indexer = new TextIndexer(RuntimeEnvironment.getApplication(), p);
        indexer.startIndexing(f.getPath(), p.getEncoding(), from, p.bookId, p, null);
        assertTrue(AppDriver.runUntil(() -> !indexer.isRunning(), 5000));
        assertTrue(p.isFinished());
    }

    @Test
    public void formatFromNameAndParserCache() throws Exception {
        // Only the last path segment's extension counts and case is ignored: B.EPUB is 1, while
        // /a.txt/b and .doc give -1.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, -1, -1), Arrays.asList(BookParser.getFormatFromName("/a/B.EPUB"),
                BookParser.getFormatFromName("/a/b.txt"), BookParser.getFormatFromName("/a/b.umd"),
                BookParser.getFormatFromName("/a/b.pdf"), BookParser.getFormatFromName("/a/b.fb2"),
                BookParser.getFormatFromName("/a.txt/b"), BookParser.getFormatFromName("/a/b.doc")));
        File txt = TestBooks.txt(dir, "缓存", StandardCharsets.UTF_8, 3, 5);
        CBTxtParser fresh = (CBTxtParser) parser(1, txt);
        assertSame(fresh, parser(1, txt));
        scan(fresh, txt);
        ParserCache.getInstance().releaseAll();
        // After the cache is emptied, a new parser is already finished and has three chapters,
        // read back from what the scan saved.
        CBTxtParser saved = (CBTxtParser) parser(1, txt);
        assertTrue(saved != fresh && saved.isFinished());
        assertEquals(3, saved.getContents().items.size());
        // A missing file and an unreadable zip both give null rather than a parser.
        assertNull(parser(2, new File(dir, "missing.txt")));
        File broken = new File(dir, "broken.epub");
        TestBooks.write(broken, new byte[] {'P', 'K', 1, 2});
        assertNull(parser(2, broken));
        // Three parsers are kept; a fourth book closes the oldest.
        parser(4, TestBooks.txt(dir, "四", StandardCharsets.UTF_8, 1, 1));
        parser(5, TestBooks.txt(dir, "五", StandardCharsets.UTF_8, 1, 1));
        assertSame(saved, parser(1, txt));
        // Ids 1, 4 and 5 fill the three slots; fetching 1 again did not make it newer, so adding 6
        // closes parser 1 and a new one is built.
        parser(6, TestBooks.txt(dir, "六", StandardCharsets.UTF_8, 1, 1));
        assertTrue(saved != parser(1, txt));
        ParserCache.getInstance().releaseAll();

        // Saved book info: after the cache lets go, a new parser restores the contents from it.
        for (File f : new File[] {TestBooks.epub(dir, "e", "书", "李四"), TestBooks.fb2(dir, "f", "书"),
                TestBooks.umd(dir, "u", "书", 3, 4)}) {
            BookParser first = parser(3, f);
            int chapters = first.getContents().items.size();
            assertTrue(f.getName(), chapters >= 2);
            ParserCache.getInstance().releaseAll();
            // Built without the cache, the parser must still restore the same chapter count from
            // the saved data.
            BookParser again = BookParser.create(3, first.format, f.getPath());
            assertTrue(f.getName(), again.isValid());
            assertEquals(f.getName(), chapters, again.getContents().items.size());
            again.close();
            ParserCache.getInstance().releaseAll();
            // Removes this round's saved data before the next file reuses id 3.
            BookParser.deleteBook(3, f.getPath());
        }
    }

    @Test
    public void txtEncodingChunksAndChapters() throws Exception {
        for (Charset cs : new Charset[] {Charset.forName("GBK"), StandardCharsets.UTF_8}) {
            File f = TestBooks.txt(dir, "山居" + cs.name(), cs, 12, 25);
            CBTxtParser p = (CBTxtParser) parser(10, f);
            // Detection may name a wider charset that contains the one written, so containment is
            // checked, not equality.
            assertTrue(cs.name() + " as " + p.getEncoding(), Charset.forName(p.getEncoding()).contains(cs));
            BlockInfo mid = p.getItemByProgress(0.5f);
            String s = (String) mid.payload;
            assertTrue(s.replaceFirst("^\n", "").startsWith("　　第") && s.endsWith("\n"));
            // A block's length marks a position inside its payload, so offset plus length is a
            // character position in the file, here half way through.
            int at = mid.offset + mid.length;
            assertEquals(0.5f, p.getRatio(0, at), 0.001f);
            BlockInfo next = p.getNextItem(mid);
            // Blocks are contiguous: the next starts where this payload ends, and stepping back
            // lands on a block ending at the next one's start.
            assertEquals(mid.offset + s.length(), next.offset);
            BlockInfo prev = p.getPreviousItem(next);
            assertEquals(next.offset, prev.offset + ((String) prev.payload).length());
            // Per these two assertions, isLastItem holds for the block at progress 0 and
            // isFirstItem for the block at the end of the file.
            assertTrue(p.isLastItem(p.getItemByProgress(0f)));
            assertTrue(p.isFirstItem(p.getItemByProgress(0.999f)));

            // The scan hands the titles on in batches of ten, then signals its end.
            final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<String>();
            p.setListener(new ParseCallback() {
                public void onStart() {
                    // The expected order shows onStart comes after the last batch, so it is logged
                    // as the end.
                    events.add("end");
                }

                public void onLoaded(List titles) {
                    events.add(titles.size() + ":" + titles.get(0));
                }

                public void onError() {
                    events.add("error");
                }
            });
            scan(p, f);
            // Twelve chapters make one batch of ten and one of two, each logged as its size and
            // first title.
            assertEquals(Arrays.asList("10:第1章 山中1", "2:第11章 山中11", "end"), events);
            // A scan restarted from an older offset (as a reload of the book does) adds nothing twice.
            scan(p, f, 0);
            // After the rescan from 0 the contents still hold 12 titles, not 24.
            assertEquals(12, p.getContents().items.size());
            assertEquals("第12章 山中12", p.getContents().items.get(11));
            BlockInfo third = p.getItem(2, 0);
            // The payload from length onwards begins with chapter 3's heading, so at3 is where
            // that heading starts in the file.
            assertTrue(((String) third.payload).substring(third.length).startsWith("第3章 山中3\n"));
            int at3 = third.offset + third.length;
            assertEquals("第3章 山中3", p.getText(0, at3 + 50));
            // 50 characters past the heading lies in chapter index 2; one character before it
            // still belongs to index 1.
            assertEquals(2, p.chapterIndexAt(0, at3 + 50));
            assertEquals(1, p.chapterIndexAt(0, at3 - 1));
            ParserCache.getInstance().releaseAll();
        }
    }

    @Test
    public void epubContentsBlocksAndCover() throws Exception {
        File f = TestBooks.epub(dir, "远山", "远山", "李四");
        BookParser p = parser(20, f);
        assertEquals(Arrays.asList("第一章 出山", "第二章 入城"), p.getContents().items);
        List<BlockInfo> c1 = chapter(p, 0);
        // The heading is its own first block, indented with ideographic spaces.
        assertTrue(text(c1), text(c1).startsWith("　　第一章 出山|"));
        assertTrue(text(c1), text(c1).contains("第一章 出山第5段：远山如黛"));
        assertImage(p, c1);
        List<BlockInfo> c2 = chapter(p, 1);
        assertTrue(text(c2).startsWith("　　第二章 入城|"));
        // Chapter 1's last block and chapter 2's first must count as adjacent; 80 % of the book
        // falls in chapter index 1.
        assertTrue(p.areAdjacent(c1.get(c1.size() - 1), c2.get(0)));
        assertEquals(1, p.getItemByProgress(0.8f).start);
        Bitmap cover = ParserCache.getInstance().loadCover(20, 1, f.getPath());
        assertColor(0xFF2878C8, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

        // A cover page, OEBPS/Text/title.xhtml, whose img src is relative to that page. No entry
        // is named "cover", so loadCover's name searches miss and the OPF's cover item is used.
        File g = new File(dir, "封页.epub");
        try (ZipFile in = new ZipFile(f); ZipOutputStream z = new ZipOutputStream(new FileOutputStream(g))) {
            // Every entry but the PNGs is copied as UTF-8 text with the cover item inserted at
            // '<manifest>', so the new front.png is the only image left.
            for (ZipEntry e : Collections.list(in.entries()))
                if (!e.getName().endsWith(".png")) {
                    z.putNextEntry(new ZipEntry(e.getName()));
                    z.write(new String(in.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).replace("<manifest>",
                            "<manifest><item id=\"cover\" href=\"Text/title.xhtml\" media-type=\"application/xhtml+xml\"/>")
                            .getBytes(StandardCharsets.UTF_8));
                }
            z.putNextEntry(new ZipEntry("OEBPS/Text/title.xhtml"));
            z.write("<html><body><img src=\"../Images/front.png\"/></body></html>".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("OEBPS/Images/front.png"));
            z.write(TestBooks.png(60, 80, 0xFFC8A028));
        }
        // A new id, so the cover already stored for book 20 cannot be returned instead.
        cover = ParserCache.getInstance().loadCover(21, 1, g.getPath());
        assertNotNull(cover);
        assertColor(0xFFC8A028, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
    }

    @Test
    public void fb2ChaptersImageAndCover() throws Exception {
        File f = TestBooks.fb2(dir, "林间", "林间");
        String xml = new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // An image pointing at #cover.png is put after chapter 1's heading, giving that chapter an
        // image block.
        TestBooks.write(f, xml.replace("第1节</p></title>", "第1节</p></title><image l:href=\"#cover.png\"/>")
                .getBytes(StandardCharsets.UTF_8));
        BookParser p = parser(30, f);
        assertEquals(Arrays.asList("第1节", "第2节"), p.getContents().items);
        List<BlockInfo> c1 = chapter(p, 0);
        List<BlockInfo> c2 = chapter(p, 1);
        assertTrue(text(c2), text(c2).contains("第2节第5段，风吹过树林。"));
        assertImage(p, c1);
        assertTrue(p.areAdjacent(c1.get(c1.size() - 1), c2.get(0)));
        // Stepping back from c2's first block while c1's chapter is the cached one.
        p.getChapterItem(0, 0);
        BlockInfo back = p.getPreviousItem(c2.get(0));
        assertEquals(0, back.start);
        assertEquals(c1.get(c1.size() - 1).end, back.end);
        assertEquals(1, p.getItemByProgress(0.8f).start);
        // Format 5 is FB2.
        Bitmap cover = ParserCache.getInstance().loadCover(30, 5, f.getPath());
        assertColor(0xFFC85028, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
    }

    @Test
    public void umdTextChaptersAndCover() throws Exception {
        File f = TestBooks.umd(dir, "河边", "河边", 4, 300);
        UmdBookParser p = (UmdBookParser) parser(40, f);
        assertEquals(Arrays.asList("第1章 河边1", "第2章 河边2", "第3章 河边3", "第4章 河边4"), p.getContents().items);
        BlockInfo first = p.getChapterItem(0, 0);
        String s = (String) first.payload;
        // A UMD block holds the heading line followed by the chapter's paragraphs.
        assertTrue(s, s.startsWith("第1章 河边1\n　　第1章第0段。Rain fell on the river 12.\n"));
        BlockInfo next = p.getNextItem(first);
        assertNotNull(next);
        assertTrue(p.areAdjacent(first, next));
        // As with TXT, isLastItem holds for the book's first block; the next block either is the
        // final one or has another after it.
        assertTrue(p.isLastItem(first));
        assertTrue(p.isFirstItem(next) || p.getNextItem(next) != null);
        BlockInfo third = p.getChapterItem(2, 0);
        String t = ((String) third.payload).substring(third.length);
        assertTrue(t, t.startsWith("第3章 河边3\n"));
        // Five characters into chapter 3's heading; UMD reports the chapter through
        // getChapterIndex where TXT uses chapterIndexAt.
        int charPos = third.offset + third.length + 5;
        assertEquals("第3章 河边3", p.getText(0, charPos));
        assertEquals(2, p.getChapterIndex(0, charPos));
        Bitmap cover = ParserCache.getInstance().loadCover(40, 3, f.getPath());
        assertColor(0xFF28A050, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
    }

    @Test
    public void coversStoreLoadDeleteClear() throws Exception {
        File e = TestBooks.epub(dir, "封面", "封面", "李四");
        File u = TestBooks.umd(dir, "封面", "封面", 2, 3);
        // Loading a cover through ParserCache stores it in CoverCache under the book id (format 3
        // is UMD).
        assertNotNull(ParserCache.getInstance().loadCover(50, 1, e.getPath()));
        assertNotNull(ParserCache.getInstance().loadCover(51, 3, u.getPath()));
        CoverCache covers = CoverCache.getInstance();
        assertColor(0xFF2878C8, covers.loadCover(50).getPixel(30, 40));
        assertNotNull(covers.loadCover(51));
        // Deleting one id leaves the other cover; clearCovers then removes the rest.
        covers.deleteCover(50);
        assertNull(covers.loadCover(50));
        assertNotNull(covers.loadCover(51));
        covers.clearCovers();
        assertNull(covers.loadCover(51));
    }
}
