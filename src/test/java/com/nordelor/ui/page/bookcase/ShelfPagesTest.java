/*
 * Robolectric tests that drive the bookshelf grid, list and book manager pages of the running app.
 * Each test starts from reset singletons and puts Book rows into BookDatabase. Posting message 33
 * rebuilds the shelf. The test then acts through synthetic touches, clicks, key events and
 * context-menu calls on the activity a. Checks read the static lists Page_bookcase.gridBooks,
 * ManageBookList.allItems and GroupListView.groups, and rows fetched back from the database.
 * AppDriver.idle after each step runs posted work before the assertions. runUntil polls for
 * results that arrive later, such as downloads and covers. Reflection reads private fields of
 * PageNumProgress and BookcaseLayout.
 */
package com.nordelor.ui.page.bookcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.bookdb.Note;
import com.nordelor.cbbook.BookFileHelper;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ireader.IReaderDownLoadService;
import com.nordelor.ireader.MFBookCatalogActivity;
import com.nordelor.task.BitmapCache;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.bookManager.GroupListView;
import com.nordelor.ui.page.bookManager.ManageBookList;
import com.nordelor.ui.page.bookManager.Page_bookManager;
import com.nordelor.ui.page.bookcase.gridpage.BookcaseLayout;
import com.nordelor.ui.page.bookcase.gridpage.GridCell;
import com.nordelor.task.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The shelf pages H1-H8: grid, list, opening, net entries, covers, letters, entries, manager. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPagesTest {
    /**
     * This is the base folder for every book path the tests make. shelve never creates the files;
     * TestBooks.txt does.
     */
    static final File DIR = RuntimeEnvironment.getApplication().getFilesDir();
    MyBookActivity a;

    /**
     * Singletons are reset before the app starts, so each test gets fresh static state. The tests
     * then wait up to 5 s for at least two books in the database before they add their own.
     */
    @Before
    public void reset() {
        AppDriver.resetSingletons();
        Page_bookManager.refreshPending = false;
        a = AppDriver.start().get();
        assertTrue(AppDriver.runUntil(() -> BookDatabase.getInstance().getAllBooks().size() >= 2, 5000));
        AppDriver.idle();
    }

    /** Puts books on the shelf (no files) and shows the shelf anew (message 33). */
    static void shelve(int group, String... names) {
        // Each name becomes a Book at DIR/name.txt with no file behind it, placed in the given
        // group. Group 0 is the default group.
        List<Book> books = new ArrayList<Book>();
        for (String n : names) {
            Book b = new Book(n, new File(DIR, n + ".txt").getPath(), 2, 0, null, 0);
            b.bookcaseId = group;
            books.add(b);
        }
        BookDatabase.getInstance().insertBooks(books);
        MyBookActivity.mainScreen.postMessage(33);
        // Idling lets the rebuilt lists settle before the caller reads them.
        AppDriver.idle();
    }

    static Page_bookcase shelf() {
        return MyBookActivity.mainScreen.bookcasePage;
    }

    static int page() {
        return BookManager.getInstance().getCurrent().getType();
    }

    void toList() {
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
    }

    static Page_bookManager manager() {
        return shelf().styleGroup.bookManager;
    }

    /**
     * A Class argument reads a static field, since get(null) is used. An object argument reads a
     * field declared on its own class; getDeclaredField finds no inherited fields and throws
     * NoSuchFieldException for them.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static String pageNumber(PageNumProgress p) throws Exception {
        // Gives "current/count", for example "1/2" for the first of two pages.
        return field(p, "currentPage") + "/" + field(p, "pageCount");
    }

    /**
     * The down time equals the event time, and x and y are relative to v. The event is recycled
     * after dispatch.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger's long press on the middle of from, moved to the middle of to and lifted there. */
    static void dragOnScreen(View from, View to) {
        // Window coordinates are used and the events go to the root view, so the finger can end
        // over a view in another part of the window. Waiting the long-press timeout plus 200 ms
        // lets the long press fire before the first move. Four moves to the same target point
        // follow.
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x = b[0] + to.getWidth() / 2f, y = b[1] + to.getHeight() / 2f;
        View root = from.getRootView();
        touch(root, MotionEvent.ACTION_DOWN, a[0] + from.getWidth() / 2f, a[1] + from.getHeight() / 2f);
        AppDriver.run(ViewConfiguration.getLongPressTimeout() + 200);
        for (int i = 1; i <= 4; i++)
            touch(root, MotionEvent.ACTION_MOVE, x, y);
        touch(root, MotionEvent.ACTION_UP, x, y);
        AppDriver.idle();
    }

    static void swipe(View v, float fromX, float toX) {
        float y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, fromX, y);
        // The path is split into eight equal steps; from 20 to 420 the moves land at 70, 120, and
        // so on up to 420.
        for (int i = 1; i <= 8; i++)
            touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, y);
        touch(v, MotionEvent.ACTION_UP, toX, y);
        AppDriver.idle();
    }

    /** Taps cell n of the grid page that is shown. */
    static void tapCell(int n) throws Exception {
        // cells is read as a static field, so the cell geometry is shared by every grid page,
        // while the touches go to the layout of the page now shown. n must be inside that array.
        BookcaseLayout cells = shelf().styleGrid.slideLayout.currentLayout();
        GridCell c = ((GridCell[]) field(BookcaseLayout.class, "cells"))[n];
        touch(cells, MotionEvent.ACTION_DOWN, c.left + c.width / 2f, c.top + c.height / 2f);
        touch(cells, MotionEvent.ACTION_UP, c.left + c.width / 2f, c.top + c.height / 2f);
        AppDriver.idle();
    }

    static int row(String name) {
        // Skips Note headers and returns the first Book with that name, or -1 if none matches.
        for (int i = 0; i < ManageBookList.allItems.size(); i++) {
            Object o = ManageBookList.allItems.get(i);
            if (o instanceof Book && ((Book) o).bookName.equals(name))
                return i;
        }
        return -1;
    }

    static List<String> sequence(List<?> items) {
        List<String> out = new ArrayList<String>();
        // Notes (the letter headers) print as "[A]", books by name; any other type would throw
        // ClassCastException.
        for (Object o : items)
            out.add(o instanceof Note ? "[" + ((Note) o).text + "]" : ((Book) o).bookName);
        return out;
    }

    void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.idle();
    }

    boolean contextItem(View list, int id, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // The menu is built the way the activity builds it for a long press on position; the id of
        // the menu info is set to position as well.
        a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        assertNotNull(menu.findItem(id));
        // getMenuInfo is overridden so onContextItemSelected sees the same list and position that
        // built the menu.
        return a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        });
    }

    // H1
    @Test
    public void gridShowsNineCoversAPageAndPagesBySliderAndSwipe() throws Exception {
        // The asserts below expect 9 cells on page one and 5 on page two, 14 entries in all.
        shelve(0, "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10", "a11", "a12");
        SlideLayout pages = shelf().styleGrid.slideLayout;
        PageNumProgress slider = shelf().styleGrid.progress;
        assertEquals(2, pages.getChildCount());
        assertEquals(9, ((BookcaseLayout) pages.getChildAt(0)).items.length);
        assertEquals(5, ((BookcaseLayout) pages.getChildAt(1)).items.length);
        assertEquals("1/2", pageNumber(slider));
        assertTrue(pages.getWidth() > 0);

        // A tap on the slider's last pixel column jumps to the last page.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        assertEquals(1, pages.getCurrentPage());
        assertEquals("2/2", pageNumber(slider));

        swipe(pages, 20, pages.getWidth() - 20); // back to the first page
        assertEquals(0, pages.getCurrentPage());
        assertEquals("1/2", pageNumber(slider));
        swipe(pages, pages.getWidth() - 20, 20);
        assertEquals(1, pages.getCurrentPage());
        assertEquals("2/2", pageNumber(slider));
        swipe(pages, pages.getWidth() - 20, 20); // no page after the last
        assertEquals(1, pages.getCurrentPage());
    }

    // H2
    @Test
    public void listShowsLetterHeadersRowsAndAGroupPanelThatFilters() throws Exception {
        // addBookcase returns the new group's id, which shelve uses.
        int group = BookDatabase.getInstance().addBookcase(new Bookmark((byte) 1, "武侠"));
        shelve(0, "apple", "Beta");
        shelve(group, "张三");
        toList();
        List<String> seq = sequence(ManageBookList.allItems);
        // The Latin titles sort under their first letters whatever their case, and 张三 falls under
        // [Z] by the pinyin of 张.
        assertTrue(seq.toString(), String.join(" ", seq).matches(".*\\[A\\] apple \\[B\\] Beta .*\\[Z\\] 张三.*"));
        ManageBookList list = manager().manageBookList;
        String rows = AppDriver.texts(list).toString();
        // A row shows the file name and a progress of 0.0%.
        assertTrue(rows, rows.contains("apple.txt") && rows.contains("0.0%") && rows.contains("A"));

        // All (n), default group (n), 武侠 (1), add group
        GroupListView groups = manager().groupListView;
        assertEquals(4, GroupListView.groups.size());
        // The order field of the "All" row holds the count of normal books; the 武侠 row holds 1.
        assertEquals(BookDatabase.getInstance().getNormalBooks().size(), ((Bookmark) GroupListView.groups.get(0)).order);
        assertEquals(1, ((Bookmark) GroupListView.groups.get(2)).order);
        // A null view is enough for the click; choosing row 2 filters the list to 武侠's header and
        // book.
        groups.performItemClick(null, 2, 2);
        assertEquals("[[Z], 张三]", sequence(ManageBookList.allItems).toString());
        groups.performItemClick(null, 0, 0);
        assertTrue(ManageBookList.allItems.size() > 3);

        // A sideways drag on the page opens the group panel.
        Page_bookManager page = manager();
        float y = page.getHeight() / 2f;
        touch(page, MotionEvent.ACTION_DOWN, 100, y);
        // Ten moves of 30 px take the finger from x 100 to 400; a negative scrollX shows the page
        // shifted right.
        for (int i = 1; i <= 10; i++)
            touch(page, MotionEvent.ACTION_MOVE, 100 + i * 30, y);
        touch(page, MotionEvent.ACTION_UP, 400, y);
        assertTrue(page.getScrollX() < 0);
    }

    // H3
    @Test
    public void tappingABookOpensItAndAnEmptyCellTheCatalogue() throws Exception {
        // Unlike shelve, this writes a real text file, so the book can be opened.
        File f = TestBooks.txt(DIR, "开卷", StandardCharsets.UTF_8, 2, 10);
        DirBrowser.addBookToShelf(new Book("开卷", f.getPath(), 2, 0, null, 0));
        AppDriver.idle();
        int n = Page_bookcase.gridBooks.size();
        int at = -1;
        // The last entry with that path wins; at stays -1 if none matches.
        for (int i = 0; i < n; i++)
            if (((Book) Page_bookcase.gridBooks.get(i)).bookPath.equals(f.getPath()))
                at = i;
        tapCell(at);
        // The reader page reports type 6, and the back key returns to type 2.
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
        assertEquals(f.getPath(), BookDatabase.getInstance().getBook(ReaderController.getInstance().getBookId()).bookPath);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, page());

        // Index n, one past the last entry, is the first empty cell.
        tapCell(n); // the first empty cell
        // Robolectric records the started Intent instead of launching the activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MFBookCatalogActivity.class.getName(), next.getComponent().getClassName());

        // The list opens the tapped row too.
        toList();
        ManageBookList list = manager().manageBookList;
        int r = row("开卷");
        list.performItemClick(list.getChildAt(r - list.getFirstVisiblePosition()), r, r);
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
    }

    // H4
    @Test
    public void netEntryDownloadsPausesResumesAndTheShelfReloadsWhenADownloadEnds() throws Exception {
        // 200000 bytes of repeating a–z, so a file of exactly that length shows that every range
        // arrived.
        byte[] body = new byte[200000];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) ('a' + i % 26);
        // Port 0 makes the OS choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/net.txt", x -> {
            // A header "bytes=65536-" gives from 65536 and to 199999: 134464 bytes with status
            // 206. No header gives status 200 and the whole body.
            String range = x.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                String[] r = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(r[0]);
                if (r.length > 1)
                    to = Math.min(to, Integer.parseInt(r[1]));
            }
            x.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body, from, to - from + 1);
            }
        });
        server.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Set before the shelf is rebuilt; the finished file is expected here under the book's
            // name.
            Page_bookcase.downloadPath = new File(DIR, "down").getPath();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/net.txt";
            Book net = new Book("网书", url, 2, 0, null, 1);
            List<Book> rows = new ArrayList<Book>();
            rows.add(net);
            BookDatabase.getInstance().insertBooks(rows);
            MyBookActivity.mainScreen.postMessage(33);
            AppDriver.idle();
            Book entry = (Book) Page_bookcase.gridBooks.get(0); // net entries come first
            assertEquals("网书", entry.bookName);
            // The net entry is in the grid but not in shelfBooks.
            assertFalse(Page_bookcase.shelfBooks.contains(entry));

            tapCell(0); // start
            assertTrue(entry.selected);
            // Waits until bookSkin is set before pausing, so the pause hits a running download.
            assertTrue(AppDriver.runUntil(() -> entry.bookSkin != null, 5000));
            tapCell(0); // pause
            assertFalse(entry.selected);
            assertEquals(0, entry.lastRead);
            tapCell(0); // resume
            File done = new File(Page_bookcase.downloadPath, "网书.txt");
            // Up to 15 s for the resumed download to reach the full length.
            assertTrue(AppDriver.runUntil(() -> done.length() == body.length, 15000));
            assertTrue(AppDriver.runUntil(() -> entry.progress == 0, 5000));
            // The stored row now points at the local file instead of the URL.
            Book stored = BookDatabase.getInstance().getBook(entry.bookId);
            assertEquals(done.getPath(), stored.bookPath);
            assertEquals(0, stored.progress);
        } finally {
            // stop(0) closes at once, in finally, so a failed assertion doesn't leave the server
            // running.
            server.stop(0);
        }

        // The novel download service tells the shelf when a download ended: the shelf reloads.
        List<Book> rows = new ArrayList<Book>();
        // The row is inserted without posting message 33, so it can only reach gridBooks through
        // the reload that the broadcast triggers.
        rows.add(new Book("后到", new File(DIR, "后到.txt").getPath(), 2, 0, null, 0));
        BookDatabase.getInstance().insertBooks(rows);
        a.sendBroadcast(new Intent(IReaderDownLoadService.downloadFinishAction));
        AppDriver.idle();
        boolean found = false;
        for (Object o : Page_bookcase.gridBooks)
            found |= ((Book) o).bookName.equals("后到");
        assertTrue(found);
    }

    // H5
    @Test
    public void coversComeFromTheOnlineCacheAndSwitchBetweenStockAndOwn() throws Exception {
        // The image is stored under the cache key of its URL, and the preferences map the book's
        // name to that key.
        File img = new File(StorageUtil.externalDir + StorageUtil.appDir, BitmapCache.toCacheKey("http://x/c.jpg"));
        img.getParentFile().mkdirs();
        TestBooks.write(img, TestBooks.png(30, 40, 0xff3366cc));
        a.getSharedPreferences("cover_name_key", ContextWrapper.MODE_PRIVATE).edit()
                .putString("在线书.txt", BitmapCache.toCacheKey("http://x/c.jpg")).commit();
        Book online = new Book("在线书.txt", new File(DIR, "在线书.txt").getPath(), 2, 0, null, 0);
        // -1 is the value the own-cover choice stores, as checked at the end.
        online.chapterCount = -1;
        List<Book> rows = new ArrayList<Book>();
        rows.add(online);
        BookDatabase.getInstance().insertBooks(rows);
        MyBookActivity.mainScreen.postMessage(33);
        AppDriver.idle();
        Book shown = null;
        for (Object o : Page_bookcase.gridBooks)
            if (((Book) o).bookName.equals("在线书.txt"))
                shown = (Book) o;
        final Book b = shown;
        // The cover loads asynchronously; a width of 30 matches the cached PNG.
        assertTrue(AppDriver.runUntil(() -> b.cover != null, 5000));
        assertEquals(30, b.cover.getWidth());

        toList();
        ManageBookList list = manager().manageBookList;
        int r = row("在线书.txt");
        // The return value is ignored; the stored chapterCount shows the choice.
        contextItem(list, 7, r); // stock cover
        int stock = BookDatabase.getInstance().getBook(b.bookId).chapterCount;
        assertTrue(stock >= 0 && stock <= 2);
        contextItem(list, 8, r); // own cover
        assertEquals(-1, BookDatabase.getInstance().getBook(b.bookId).chapterCount);
    }

    // H6
    @Test
    public void letterStripJumpsToTheLetterAndTitlesSortByPinyin() throws Exception {
        shelve(0, "周七", "Mango", "赵六", "张三", "Kiwi", "杂记", "Yam", "Xigua");
        toList();
        String seq = String.join(" ", sequence(ManageBookList.allItems));
        // By pinyin: za, zhang, zhao, zhou.
        assertTrue(seq, seq.contains("[Z] 杂记 张三 赵六 周七"));

        PinYinNav strip = (PinYinNav) shelf().findViewById(R.id.pinYinNav);
        ManageBookList list = manager().manageBookList;
        // A tap at 90% of the height falls in the last bands; the letter shown in tipView has to
        // lie between X and Z.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, strip.getHeight() * 0.9f);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f, strip.getHeight() * 0.9f);
        AppDriver.idle();
        String letter = a.tipView.getText().toString();
        assertTrue(letter, letter.matches("[X-Z]"));
        // The selected position is used if there is one, otherwise the first visible one; the item
        // there must be that letter's header.
        int at = list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition();
        assertEquals("[" + letter + "]", sequence(ManageBookList.allItems.subList(at, at + 1)).get(0));
    }

    // H6: the 34 Cyrillic bands span the whole strip; on this screen it is 373 px, so 10.97 px a
    // band, which rounded down to 10 would put 19 under the middle and 34-37 past the last entry.
    @Test
    @Config(qualifiers = "h469dp")
    public void cyrillicLetterStripMapsTheWholeHeightOntoItsLetters() throws Exception {
        shelve(0, "Mango", "Kiwi");
        toList();
        PinYinNav strip = (PinYinNav) shelf().findViewById(R.id.pinYinNav);
        int language = ReaderSettings.languageType;
        // Value 2 switches the strip to Cyrillic letters; requestLayout and idle let it lay out
        // again. The old value is restored in finally.
        ReaderSettings.languageType = 2;
        try {
            strip.requestLayout();
            AppDriver.idle();
            float x = strip.getWidth() / 2f, h = strip.getHeight();
            // h·17.5/34 is the centre of band 17 when 34 bands share the height, so it must show
            // cyrillicLetters[17].
            touch(strip, MotionEvent.ACTION_DOWN, x, h * 17.5f / 34);
            touch(strip, MotionEvent.ACTION_UP, x, h * 17.5f / 34);
            assertEquals(PinYinNav.cyrillicLetters[17], a.tipView.getText().toString());
            // The bottom pixel row must still map to the final "#" entry.
            touch(strip, MotionEvent.ACTION_DOWN, x, h - 1);
            touch(strip, MotionEvent.ACTION_UP, x, h - 1);
            assertEquals("#", a.tipView.getText().toString());
        } finally {
            ReaderSettings.languageType = language;
            strip.requestLayout();
            AppDriver.idle();
        }
    }

    // H7
    @Test
    public void gridEntriesAreRemovedByPathAndUpdatedAfterReadingWithTheRibbon() throws Exception {
        shelve(0, "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9");
        File f = TestBooks.txt(DIR, "读过", StandardCharsets.UTF_8, 3, 30);
        DirBrowser.addBookToShelf(new Book("读过", f.getPath(), 2, 0, null, 0));
        AppDriver.idle();
        // The asserts expect 12 grid entries: the nine shelved books, the one added here and those
        // present after reset.
        assertEquals(12, Page_bookcase.gridBooks.size());
        shelf().styleGrid.slideLayout.showPage(1);
        // Removed by path while page 2 shows: at 9 books left the grid steps back to page 1.
        for (String n : new String[] { "b7", "b8", "b9" })
            BookFileHelper.updateBookFlag(new File(DIR, n + ".txt").getPath(), false);
        AppDriver.idle();
        // The row is gone from the database as well, and one page is left, shown at index 0.
        assertEquals(9, Page_bookcase.gridBooks.size());
        assertEquals(null, BookDatabase.getInstance().getBookByPath(new File(DIR, "b8.txt").getPath()));
        assertEquals(1, shelf().styleGrid.slideLayout.getChildCount());
        assertEquals(0, shelf().styleGrid.slideLayout.getCurrentPage());

        int at = -1;
        for (int i = 0; i < Page_bookcase.gridBooks.size(); i++)
            if (((Book) Page_bookcase.gridBooks.get(i)).bookPath.equals(f.getPath()))
                at = i;
        // at 8 gives page 0, cell 8; at 10 gives page 1, cell 1.
        shelf().styleGrid.slideLayout.showPage(at / 9);
        tapCell(at % 9);
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
        AppDriver.run(300);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        AppDriver.run(300);
        key(KeyEvent.KEYCODE_MENU); // the reading menu's top bar bookmarks the page
        View flag = ReadingMenu.getInstance().tipMenu.getRootView().findViewById(R.id.title_right_b);
        AppDriver.tapOnScreen(flag);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        // After two back presses the page type is 2 again, the shelf.
        assertEquals(2, page());
        Book entry = null;
        for (Object o : Page_bookcase.gridBooks)
            if (((Book) o).bookPath.equals(f.getPath()))
                entry = (Book) o;
        // Reading the book filled in its read time and author and cleared its unread state.
        assertTrue(entry.readTime > 0);
        assertNotNull(entry.author);
        assertFalse(entry.isUnread());
        assertEquals(1, entry.sortOrder); // the bookmark ribbon
    }

    // H8
    @Test
    public void managerMovesSelectsDeletesFiltersAndDeletesGroups() throws Exception {
        int group = BookDatabase.getInstance().addBookcase(new Bookmark((byte) 1, "科幻"));
        shelve(0, "c1", "c2", "c3", "d4");
        toList();
        a.titleView.findViewById(R.id.editB).performClick();
        AppDriver.idle();
        Page_bookManager m = manager();
        ManageBookList list = m.manageBookList;
        // The edit button shows managerLayout02.
        assertEquals(View.VISIBLE, m.findViewById(R.id.managerLayout02).getVisibility());

        // Select all, then none.
        int books = list.getBooks().size();
        // The same button toggles between all checked and none checked.
        m.selectAllButton.performClick();
        assertEquals(books, ManageBookList.checkedPositions.size());
        m.selectAllButton.performClick();
        assertEquals(0, ManageBookList.checkedPositions.size());

        // Move two checked books into 科幻 through the chooser.
        for (String n : new String[] { "c1", "c2" }) {
            int r = row(n);
            // setSelection scrolls the row into view, so getChildAt finds a child for it.
            list.setSelection(r);
            AppDriver.idle();
            list.performItemClick(list.getChildAt(r - list.getFirstVisiblePosition()), r, r);
        }
        assertEquals(2, ManageBookList.checkedPositions.size());
        m.moveButton.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(1); // row 0 is the default group
        AppDriver.idle();
        assertEquals(group, BookDatabase.getInstance().getBookByPath(new File(DIR, "c1.txt").getPath()).bookcaseId);
        // 科幻 is row 2 of the group panel, and its count is now 2.
        assertEquals(2, ((Bookmark) GroupListView.groups.get(2)).order);

        // Drag a checked book by long press onto 科幻's row of the panel that edit mode opened.
        int c3 = row("c3");
        list.setSelection(c3);
        AppDriver.idle();
        list.performItemClick(list.getChildAt(c3 - list.getFirstVisiblePosition()), c3, c3);
        // c3 is checked first, then dragged onto 科幻's row of the group panel.
        dragOnScreen(list.getChildAt(c3 - list.getFirstVisiblePosition()), m.groupListView.getChildAt(2));
        assertEquals(group, BookDatabase.getInstance().getBookByPath(new File(DIR, "c3.txt").getPath()).bookcaseId);

        // Filter by name while typing.
        m.searchEdit.setText("c");
        List<String> found = sequence(ManageBookList.allItems);
        java.util.Collections.sort(found);
        assertEquals("[c1, c2, c3]", found.toString());
        // Clearing the filter lets row() find d4 again.
        m.searchEdit.setText("");

        // Delete one checked book.
        int r = row("d4");
        list.setSelection(r);
        AppDriver.idle();
        list.performItemClick(list.getChildAt(r - list.getFirstVisiblePosition()), r, r);
        m.deleteButton.performClick();
        AppDriver.idle();
        assertEquals(null, BookDatabase.getInstance().getBookByPath(new File(DIR, "d4.txt").getPath()));

        // Import opens the folder browser.
        m.importButton.performClick();
        assertEquals(DirBrowser.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Delete the group through the confirm dialog.
        contextItem(m.groupListView, 16, 2);
        AppDriver.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Three rows are left: All, the default group and add group.
        assertEquals(3, GroupListView.groups.size());
        assertEquals(null, BookDatabase.getInstance().getBookcases()); // no group rows left
    }
}
