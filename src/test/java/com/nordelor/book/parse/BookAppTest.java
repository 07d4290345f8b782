/*
 * Runs the app end to end under Robolectric: books go in through AppDriver, and results are read
 * back from the reader's singletons, the database, the catalogue list view and toasts. Every wait
 * polls AppDriver.runUntil with a timeout in milliseconds. The helpers open and openedInfo return
 * only once the reader or parser has caught up, and changeEncoding waits on scanned, so tests can
 * assert straight after them.
 */
package com.nordelor.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.PageController;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.page.BookManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Parsers reached through the app: a book handed over by another app, its catalogue (message 34),
 * a damaged file, deleting a book from the shelf and clearing all caches.
 */
@RunWith(RobolectricTestRunner.class)
public class BookAppTest {
    private File dir;

    @Before
    public void setUp() {
        // Emptying the parser cache first keeps one test's parsers, such as the finished TXT scan
        // that scanned looks for, from answering for the next.
        ParserCache.getInstance().releaseAll();
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in");
        dir.mkdirs();
    }

    /**
     * The posted message is run, then each adapter item is turned into a string; with no adapter
     * the list comes back empty.
     */
    private static List<String> catalogue() {
        MyBookActivity.mainScreen.postMessage(34);
        AppDriver.idle();
        ListView list = (ListView) BookManager.getInstance().getCurrent().getView().findViewById(R.id.catalogList);
        ListAdapter ad = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            out.add(String.valueOf(ad.getItem(i)));
        return out;
    }

    private static boolean scanned() {
        // Format 2 is TXT, as getFormatFromName maps it; this is true only once a cached parser
        // exists and reports its scan finished.
        CBTxtParser p = (CBTxtParser) ParserCache.getInstance().getParser(ReaderController.getInstance().getBookId(), 2, null);
        return p != null && p.isFinished();
    }

    /** Back in the reader, as the encoding dialog calls it; waits for the reload and the new scan. */
    private static void changeEncoding(String encoding) {
        MyBookActivity.mainScreen.postMessage(37);
        AppDriver.idle();
        // A reload gives the reader a new mode object, so a change from this one shows the reload
        // happened; the rescan must also be finished before 300 ms more are run.
        PageController before = ReaderController.getInstance().getMode();
        ReaderController.getInstance().changeEncoding(encoding);
        assertTrue(AppDriver.runUntil(() -> ReaderController.getInstance().getMode() != before && scanned(), 5000));
        AppDriver.run(300);
    }

    @Test
    public void txtContentsFollowTheScanAndTheEncoding() throws Exception {
        File book = TestBooks.txt(dir, "目录", StandardCharsets.UTF_8, 25, 3);
        open(book);
        // 25 chapters were written, so once the scan is done the catalogue's last title sits at
        // index 24.
        assertTrue(AppDriver.runUntil(BookAppTest::scanned, 5000));
        List<String> titles = catalogue();
        assertEquals(25, titles.size());
        assertEquals("第25章 山中25", titles.get(24));

        changeEncoding("GBK");
        assertEquals("GBK", ReaderController.getInstance().getText());
        // Read as GBK the UTF-8 file yields no titles, and switching back must restore exactly the
        // first list.
        assertEquals(0, catalogue().size());
        changeEncoding("UTF-8");
        assertEquals(titles, catalogue());
    }

    @Test
    public void epubAndUmdContents() throws Exception {
        open(TestBooks.epub(dir, "远山", "远山", "李四"));
        assertEquals(Arrays.asList("第一章 出山", "第二章 入城"), catalogue());
        open(TestBooks.umd(dir, "河边", "河边", 3, 20));
        assertEquals(Arrays.asList("第1章 河边1", "第2章 河边2", "第3章 河边3"), catalogue());
    }

    @Test
    public void damagedBookIsReported() throws Exception {
        File bad = new File(dir, "坏.umd");
        TestBooks.write(bad, "not a umd book at all".getBytes(StandardCharsets.UTF_8));
        // The once-only "online store" tip would cover the report.
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit().putBoolean("is_show_online_tip", true).commit();
        AppDriver.open(bad);
        // One second is run for the failed open to post its toast, which must name the file and
        // the format error.
        AppDriver.run(1000);
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.contains("坏.umd") && toast.contains("文件格式不正确"));
    }

    /** Opens the book in the reader and waits until the reader holds it; returns its id. */
    private static int open(File book) {
        AppDriver.open(book);
        // The id is taken from the database row for this path; the wait ends once the reader holds
        // that id and has its pages.
        int id = BookDatabase.getInstance().getBookByPath(book.getPath()).bookId;
        assertTrue(AppDriver.runUntil(() -> ReaderController.getInstance().getBookId() == id
                && ReaderController.getInstance().getPages() != null, 3000));
        return id;
    }

    /** Opens the book in the reader and waits for the data its parser saves. */
    private static File openedInfo(File book) {
        int id = open(book);
        // The parser's bookinfo file lives in the directory found from the book's id and path; its
        // existence marks that the parser saved its data.
        File info = new File(BookParser.getBookDir(id, book.getPath()), "bookinfo");
        assertTrue(AppDriver.runUntil(info::isFile, 3000));
        return info;
    }

    @Test
    public void deleteOneBookAndWipeAll() throws Exception {
        File a = TestBooks.epub(dir, "甲", "甲", "李四");
        File b = TestBooks.txt(dir, "乙", StandardCharsets.UTF_8, 2, 3);
        File infoA = openedInfo(a);
        File infoB = openedInfo(b);
        int idA = BookDatabase.getInstance().getBookByPath(a.getPath()).bookId;
        // Loading the cover through the parser (format 1, EPUB) stores it, so CoverCache holds one
        // before the delete.
        ParserCache.getInstance().loadCover(idA, 1, a.getPath());
        assertTrue(CoverCache.getInstance().loadCover(idA) != null);

        // With false, the assertions below show this call removes the book's saved directory and
        // cover but keeps the book file and the other book.
        MyBookActivity.mainScreen.bookcasePage.openBookByPath(a.getPath(), false);
        assertTrue(AppDriver.runUntil(() -> !infoA.getParentFile().exists(), 3000));
        assertTrue(CoverCache.getInstance().loadCover(idA) == null);
        assertTrue(a.isFile() && infoB.isFile());

        // Wiping all caches removes the other book's directory too, while the books root itself
        // must remain.
        MyBookActivity.instance.clearAllCaches();
        assertTrue(AppDriver.runUntil(() -> !infoB.getParentFile().exists(), 3000));
        assertTrue(new File(BookParser.booksRoot).isDirectory());
    }
}
