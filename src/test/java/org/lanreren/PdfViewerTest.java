/*
 * Exercises the PDF viewer reached from the shelf app: opening a handed-over PDF, remembering page
 * and zoom, pinch and panel zoom, thumbnails, bookmarks, the outline, brightness and backlight, a
 * broken file, and PdfDocument decoding on its own. open() hands the file to MyBookActivity, takes
 * the intent that activity starts, and builds PdfViewerActivity from it. It then waits until the
 * current page has a bitmap in the document view's cache. Gestures are built as MotionEvents and
 * keys as down/up pairs, each followed by an idle so that posted work runs. reset() clears static
 * state that would otherwise carry over between tests.
 */
package org.lanreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.page.dir_bm.CatalogPage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanreren.core.DocumentView;
import org.lanreren.core.PageCacheEntry;
import org.lanreren.pdfdroid.PdfContext;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.lanreren.pdfdroid.codec.PdfDocument;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The PDF viewer's jobs F1-F6, from a PDF handed over by another app, and the decoder's rules. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    private MyBookActivity main;
    private ActivityController<PdfViewerActivity> viewer;
    private PdfViewerActivity pv;
    private DocumentView dv;

    @Before
    public void reset() {
        BookDatabase.instance = null;
        ReadingMenu.instance = null;
        ReaderSettings.useSystemBrightness = 0;
        ReaderSettings.nightMode = 0;
        CatalogPage.currentIndex = 0;
    }

    private static File pdf(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        dir.mkdirs();
        // Each test PDF has four pages, as the page-count checks expect.
        return TestBooks.pdf(dir, name, 4);
    }

    /** Hands the file over as another app does and runs the viewer that MyBookActivity starts. */
    private Intent open(File file) {
        main = AppDriver.open(file).get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // MyBookActivity must start PdfViewerActivity, and the intent it starts carries the saved
        // page and zoom.
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        viewer = Robolectric.buildActivity(PdfViewerActivity.class, started).setup();
        pv = viewer.get();
        dv = pv.getDocumentView();
        // When the file yields no pages, no render is awaited, so a broken file returns at once.
        if (pv.getPageCount() > 0)
            assertTrue(AppDriver.runUntil(() -> shown(dv.getCurrentPage()) != null, 10000));
        return started;
    }

    private Bitmap shown(int page) {
        // A page counts as shown once the cache holds a bitmap for it; null means it is not
        // rendered yet.
        PageCacheEntry e = dv.getPageCache().get(page);
        return e == null ? null : e.bitmap;
    }

    private static MotionEvent ev(int action, float... xy) {
        // Coordinates come in x,y pairs, one pair per pointer, and pointer ids run 0, 1 and so on.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The remaining arguments set meta and button state to 0, x and y precision to 1, and
        // device id, edge flags, source and flags to 0.
        return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View v, float x) {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, 5));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, 5));
        AppDriver.idle();
    }

    /** Two fingers spread from one distance to another on the page. */
    private void pinch(float from, float to) {
        // The fingers sit symmetrically about x=200 at y=300. For example, pinch(100,200) starts
        // them at 150 and 250 and ends them at 100 and 300, a distance ratio of 2.
        dv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 200 - from / 2, 300));
        // 0x105 is ACTION_POINTER_DOWN for pointer index 1, because the index sits in bits 8 and
        // up; 0x106 below is the matching ACTION_POINTER_UP.
        dv.dispatchTouchEvent(ev(0x105, 200 - from / 2, 300, 200 + from / 2, 300));
        dv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 200 - to / 2, 300, 200 + to / 2, 300));
        dv.dispatchTouchEvent(ev(0x106, 200 - to / 2, 300, 200 + to / 2, 300));
        dv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 200 - to / 2, 300));
        AppDriver.idle();
    }

    /** A quick leftward swipe: the next page. */
    private void swipeLeft() {
        long t = SystemClock.uptimeMillis();
        // Moves 350 px to the left within 30 ms, then waits for the new page's bitmap.
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 300, 0));
        assertTrue(AppDriver.runUntil(() -> shown(dv.getCurrentPage()) != null, 10000));
    }

    private void key(int code) {
        pv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.idle();
    }

    /** The reading menu's view of the given id (MENU must have opened it). */
    private static View menuView(int id) {
        // Searches from the menu window's root view, so it finds ids anywhere in that window.
        return ReadingMenu.getInstance().tipMenu.getRootView().findViewById(id);
    }

    /** Taps the bottom bar's item (PDF mode: 0 light, 1 zoom, 2 backlight). */
    private static void bottomItem(int i) {
        View bar = menuView(R.id.bottom_menu);
        // The bar is split into three equal parts, and (2i+1)/6 of the width is the middle of part
        // i; for example, i=1 taps at half the width.
        tap(bar, bar.getWidth() * (2 * i + 1) / 6f);
    }

    private View panel() {
        return pv.findViewById(R.id.tabhost);
    }

    @Test
    public void f1_opensAtSavedPageAndZoomAndRemembersThem() throws Exception {
        File file = pdf("手册");
        Intent first = open(file);
        // On the first open there is no saved page, so the intent carries page 0.
        assertEquals(0, first.getIntExtra("pageno", -1));
        assertEquals(4, pv.getPageCount());
        assertTrue(ReaderController.getInstance().isFullScreen());
        // At zoom 1 the page bitmap is exactly as wide as the view.
        assertEquals(dv.getWidth(), shown(0).getWidth());
        swipeLeft();
        assertEquals(1, dv.getCurrentPage());
        pinch(100, 200);
        // Back finishes the viewer with result code 0, and the page and zoom it leaves are what
        // the second open reads back.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(pv.isFinishing());
        assertEquals(0, shadowOf(pv).getResultCode());
        viewer.pause().stop().destroy();
        assertFalse(ReaderController.getInstance().isFullScreen());

        Intent again = open(file);
        // The second open carries page 1 from the swipe and zoom 2 from the 100-to-200 pinch, and
        // the page is rendered at twice the view width, within 2 px.
        assertEquals(1, again.getIntExtra("pageno", -1));
        assertEquals(2.0f, again.getFloatExtra("zoom", 0), 0.01f);
        assertEquals(1, dv.getCurrentPage());
        assertEquals(2.0f, dv.getScrollPosition(), 0.01f);
        assertEquals(2 * dv.getWidth(), shown(1).getWidth(), 2);
    }

    @Test
    public void f2_pinchAndZoomPanel() throws Exception {
        open(pdf("缩放"));
        int width = shown(0).getWidth();
        pinch(100, 250);
        // Spreading from 100 to 250 px gives 2.5, and the bitmap is then re-rendered wider than
        // twice its old width.
        assertEquals(2.5f, dv.getScrollPosition(), 0.01f);
        assertTrue(AppDriver.runUntil(() -> shown(0).getWidth() > 2 * width, 10000));
        // Closing from 300 to 30 px would scale by 0.1, yet the zoom must end at 1.
        pinch(300, 30);
        assertEquals(1f, dv.getScrollPosition(), 0.01f);

        key(KeyEvent.KEYCODE_MENU);
        bottomItem(1);
        tap(menuView(R.id.zoomout), 5);
        // From 1, tapping zoomout gives 1.1 and zoomin returns to 1, after which the tip reads
        // 100%.
        assertEquals(1.1f, dv.getScrollPosition(), 0.01f);
        tap(menuView(R.id.zoomin), 5);
        assertEquals(1f, dv.getScrollPosition(), 0.01f);
        assertEquals("100%", pv.tipView.getText().toString());
        assertEquals(View.VISIBLE, pv.tipView.getVisibility());
        // The tip hides after a delay, and idling the looper 3 s lets that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, pv.tipView.getVisibility());
    }

    @Test
    public void f3_progressPanelThumbnailsAndJump() throws Exception {
        open(pdf("进度"));
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(ReadingMenu.getInstance().isShowing());
        View pro = ReadingMenu.getInstance().tipMenu.proPdfTip;
        // The panel shows page / count and a percent: page 1 of 4 is 25%, and page 3 of 4 after
        // the jump is 75%.
        assertEquals("1 / 4 25%", info(pro));
        assertTrue(AppDriver.runUntil(() -> thumbnail(0) != null && thumbnail(1) != null, 10000));
        AdapterView<?> g = (AdapterView<?>) pro.findViewById(R.id.gallery);
        // Clicking thumbnail 2 renders page index 2 and makes it current.
        g.performItemClick(null, 2, 2);
        assertTrue(AppDriver.runUntil(() -> shown(2) != null, 10000));
        assertEquals(2, dv.getCurrentPage());
        assertEquals("3 / 4 75%", info(pro));
    }

    private static String info(View pro) {
        return ((TextView) pro.findViewById(R.id.tv1)).getText() + " " + ((TextView) pro.findViewById(R.id.tv2)).getText()
                + " " + ((TextView) pro.findViewById(R.id.tv4)).getText();
    }

    private static Bitmap thumbnail(int page) {
        // Thumbnails are held through weak references, so an absent or cleared reference both
        // count as not rendered.
        WeakReference r = PdfContext.getInstance().thumbnails[page];
        return r == null ? null : (Bitmap) r.get();
    }

    @Test
    public void f4_bookmarksAddListJumpDeleteClear() throws Exception {
        Intent i = open(pdf("书签"));
        // The book id from the intent is used to query the bookmarks stored in the database.
        int bookId = i.getIntExtra("bookid", -1);
        key(KeyEvent.KEYCODE_MENU);
        View flag = menuView(R.id.title_right_b);
        // The flag toggles a bookmark on the current page: on, off, then on again.
        AppDriver.tapOnScreen(flag);
        assertTrue(PdfContext.getInstance().isBookmarked(0));
        AppDriver.tapOnScreen(flag);
        assertFalse(PdfContext.getInstance().isBookmarked(0));
        AppDriver.tapOnScreen(flag);
        AdapterView<?> g = (AdapterView<?>) menuView(R.id.gallery);
        AppDriver.idle();
        // Minus the first visible position gives the child index of adapter position 0, whose
        // bookmark mark must be visible.
        assertEquals(View.VISIBLE, g.getChildAt(-g.getFirstVisiblePosition()).findViewById(R.id.bookmark).getVisibility());
        key(KeyEvent.KEYCODE_MENU);
        swipeLeft();
        key(KeyEvent.KEYCODE_MENU);
        AppDriver.tapOnScreen(menuView(R.id.title_right_b));
        // After swiping to page 1 and bookmarking it, the database holds two bookmarks for the
        // book.
        assertEquals(2, BookDatabase.getInstance().getBookWithBookmarks(bookId).items.size());
        key(KeyEvent.KEYCODE_MENU);
        swipeLeft();

        key(KeyEvent.KEYCODE_MENU);
        AppDriver.tapOnScreen(menuView(R.id.title_left_b));
        ((TabHost) panel()).setCurrentTab(1); // the tab press
        AppDriver.idle();
        ListView list = (ListView) pv.findViewById(R.id.bookmarkList);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        // Clicking the first entry jumps to page 0 and removes the panel.
        assertEquals(0, dv.getCurrentPage());
        assertNull(panel());

        key(KeyEvent.KEYCODE_MENU);
        AppDriver.tapOnScreen(menuView(R.id.title_left_b));
        ((TabHost) panel()).setCurrentTab(1); // the tab press
        AppDriver.idle();
        list = (ListView) pv.findViewById(R.id.bookmarkList);
        // Context item 5 removes one bookmark and item 6 removes the rest, from both the list and
        // the database.
        contextItem(list, 5);
        assertEquals(1, PdfContext.getInstance().getBookmarkList().items.size());
        assertEquals(1, list.getCount());
        contextItem(list, 6);
        assertEquals(0, BookDatabase.getInstance().getBookWithBookmarks(bookId).items.size());
        assertEquals(0, list.getCount());
    }

    /** Long-presses the list's first row and picks the context menu item with the given id. */
    private static void contextItem(ListView list, int id) {
        View row = list.getChildAt(0);
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, row.getTop() + 5));
        // Holding the press for 1 s of looper time makes it a long press, which opens the context
        // menu as a popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 20, row.getTop() + 5));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the item list itself or a group whose first child is that
        // list.
        ListView items = (ListView) (menu instanceof ListView ? menu : ((ViewGroup) menu).getChildAt(0));
        for (int p = 0; p < items.getCount(); p++)
            if (((MenuItem) items.getItemAtPosition(p)).getItemId() == id)
                items.performItemClick(null, p, p);
        AppDriver.idle();
    }

    @Test
    public void f5_outlineAndJump() throws Exception {
        open(pdf("目录"));
        swipeLeft();
        swipeLeft();
        // The screen goes off and on: jumps still go to the viewer.
        viewer.pause().stop().restart().start().resume();
        key(KeyEvent.KEYCODE_MENU);
        AppDriver.tapOnScreen(menuView(R.id.title_left_b));
        assertFalse(ReadingMenu.getInstance().isShowing());
        ListView list = (ListView) pv.findViewById(R.id.catalogList);
        assertEquals(4, list.getCount());
        assertEquals("Chapter 3", String.valueOf(list.getItemAtPosition(2)));
        // After two swipes the current page is 2, so the outline marks entry 2 ("Chapter 3") as
        // current.
        assertEquals(2, CatalogPage.currentIndex);
        list.performItemClick(null, 3, 3);
        assertEquals(3, dv.getCurrentPage());
        assertNull(panel());
    }

    @Test
    public void f6_brightnessBacklightTipsMenuAndBack() throws Exception {
        open(pdf("亮度"));
        ReaderSettings.dayBrightness = 140;
        key(KeyEvent.KEYCODE_MENU);
        bottomItem(0);
        tap(menuView(R.id.tip_rightImg), 5);
        // The right image raises brightness by one, to 141, and the window brightness becomes
        // 141/255, about 0.553.
        assertEquals(141, ReaderSettings.dayBrightness);
        assertEquals(141 / 255f, pv.getWindow().getAttributes().screenBrightness, 0.001f);

        bottomItem(2);
        View bar = menuView(R.id.backlight);
        // Tapping the bar's far right end sets screenOffMode 3, which writes -1 to the screen-off
        // timeout.
        tap(bar, bar.getWidth() - 1);
        assertEquals(3, ReaderSettings.screenOffMode);
        assertEquals(-1, Settings.System.getInt(pv.getContentResolver(), "screen_off_timeout", 0));

        key(KeyEvent.KEYCODE_MENU);
        assertFalse(ReadingMenu.getInstance().isShowing());
        // A tap at x=160 on the page opens the menu again.
        tap(dv, 160);
        assertTrue(ReadingMenu.getInstance().isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(ReadingMenu.getInstance().isShowing());
        key(KeyEvent.KEYCODE_MENU);
        AppDriver.tapOnScreen(menuView(R.id.title_left_b));
        assertNotNull(panel());
        // The first back only closes the panel; a second back is needed to finish the viewer.
        key(KeyEvent.KEYCODE_BACK);
        assertNull(panel());
        assertFalse(pv.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(pv.isFinishing());
    }

    @Test
    public void brokenPdfFinishesWithTheInvalidFormatResult() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/坏.pdf");
        TestBooks.write(bad, "not a pdf".getBytes());
        Intent started = open(bad);
        assertTrue(pv.isFinishing());
        // The file is not a PDF: the viewer finishes with RESULT_OK, and when MyBookActivity
        // receives that result it shows a toast naming the file.
        assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(pv).getResultCode(), null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("坏"));
    }

    @Test
    public void pdfDocumentCountsOutlinesAndRenders() throws Exception {
        PdfDocument doc = PdfDocument.open(pdf("解码"));
        assertEquals(4, doc.getPageCount());
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2", "Chapter 3", "Chapter 4"), doc.getOutlineTitles());
        // Outline entry 3 points at page index 3.
        assertEquals(3, doc.outlineOffsets[3]);
        Bitmap page = doc.renderPage(0, 0.5f, null);
        // At scale 0.5 the first page is 306x396, so at full scale it is 612x792; its corner pixel
        // is opaque white.
        assertEquals(306, page.getWidth());
        assertEquals(396, page.getHeight());
        assertEquals(0xFFFFFFFF, page.getPixel(0, 0));
        boolean ink = false;
        for (int x = 36; x < 150 && !ink; x++)
            ink = (page.getPixel(x, 90) & 0xFF) < 128;
        assertTrue(ink);
        // The rectangle's fractions crop the render to the left half, which halves the width to
        // 153.
        Bitmap half = doc.renderPage(0, 0.5f, new RectF(0, 0, 0.5f, 1));
        assertEquals(153, half.getWidth());
        doc.close();
    }
}
