/*
 * Robolectric tests of the bookshelf. One test shelves an EPUB and a TXT and waits for the pass
 * that a later app start runs over shelved books. The other checks PinyinHelper initials and that
 * Page_bookcase places shelved titles under letter headers. Both tests write their books into the
 * app's files folder and add them through DirBrowser.addBookToShelf once AppDriver has started the
 * app.
 */
package com.nordelor.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.book.parse.BookParser;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Note;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.util.pinyin.PinyinHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shelf covers loaded in the background, and the initial-letter index of the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfCoverAndIndexTest {

    /**
     * The index test uses this path to tell its own books apart from any other books on the shelf.
     */
    private static final File DIR = RuntimeEnvironment.getApplication().getFilesDir();

    /**
     * Builds a Book for the file, taking its format from the file name, and returns the Book that
     * addBookToShelf gives back.
     */
    private static Book shelve(File f, String title) {
        return DirBrowser.addBookToShelf(new Book(title, f.getPath(), BookParser.getFormatFromName(f.getPath()), 0, null, 0));
    }

    @Test
    public void shelfLoadsAnEpubCoverInTheBackground() throws Exception {
        // The first start comes before shelving. Only the second start, after the books are added,
        // sees them.
        AppDriver.start();
        File epub = TestBooks.epub(DIR, "cover.epub", "有封面", "作者");
        File txt = TestBooks.txt(DIR, "plain.txt", StandardCharsets.UTF_8, 1, 2);
        shelve(epub, "有封面");
        shelve(txt, "无封面");
        AppDriver.start(); // next start queues the shelf's covers
        // Waits up to 15 s for the EPUB's record to show chapterCount -1, the value this test
        // takes to mean the EPUB's cover was read.
        assertTrue(AppDriver.runUntil(
                () -> BookDatabase.getInstance().getBookByPath(epub.getPath()).chapterCount == -1, 15000));
        Book plain = BookDatabase.getInstance().getBookByPath(txt.getPath());
        assertTrue(plain.chapterCount >= 0); // keeps its default cover
        // After the pass, CoverCache.covers holds nothing.
        assertTrue(CoverCache.covers.isEmpty());
    }

    @Test
    public void titlesAreIndexedByTheirInitialLetter() throws Exception {
        // a Chinese title sorts by the pinyin of its first character
        assertEquals("HONG", PinyinHelper.getInstance().getInitial("红楼梦"));
        assertEquals("XI", PinyinHelper.getInstance().getInitial("西游记"));
        // A Latin title gives its first letter in upper case. A Hangul title gives the initial
        // consonant of its first syllable.
        assertEquals("B", PinyinHelper.getInstance().getInitial("bible"));
        assertEquals("\u314e", PinyinHelper.getInstance().getInitial("한국")); // ㅎ
        assertEquals("\u3131", PinyinHelper.getInstance().getInitial("가을")); // ㄱ

        AppDriver.start();
        String[] titles = { "西游记", "红楼梦", "apple", "三国演义", "hamlet" };
        // Each title is used as both file name and book name, and each book has one chapter of one
        // paragraph.
        for (String t : titles)
            shelve(TestBooks.txt(DIR, t + ".txt", StandardCharsets.UTF_8, 1, 1), t);
        // The shelf list is rebuilt from the database before getBooks reads it.
        Page_bookcase.reloadBooks();
        List<String> index = new ArrayList<String>();
        // getBooks(0) mixes Note header rows with Book rows. Headers are always kept, but books
        // only when their files are in DIR.
        for (Object o : Page_bookcase.getBooks(0)) {
            if (o instanceof Note)
                index.add(((Note) o).text);
            else if (((Book) o).bookPath.startsWith(DIR.getPath()))
                index.add(((Book) o).bookName);
        }
        String joined = String.join(" ", index);
        // The expected order is A, apple, H, then hamlet and 红楼梦 in either order, S, 三国演义, X, 西游记.
        // The joined string is also the failure message.
        assertTrue(joined, joined.matches(".*A.* apple .*H.* (hamlet 红楼梦|红楼梦 hamlet) .*S.* 三国演义 .*X.* 西游记.*"));
    }
}
