/*
 * Robolectric tests that open generated books through MyBookActivity and drive the reader with key
 * presses, touch gestures and direct ReaderController calls. They then check the first visible
 * line, the current page's lines, toasts, dialogs and started intents. Each test starts with open,
 * which sets the static turn mode, starts the activity through AppDriver and waits until view()
 * finds a reader view and firstLine() returns text. Every input helper ends in settle, which runs
 * the main loop in steps and draws frames so that turns and refills finish before the next
 * assertion.
 */
package com.nordelor.book.readerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.PageItem;
import com.nordelor.book.reader.PageLayout;
import com.nordelor.book.reader.PageListController;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The reading engine driven through MyBookActivity: open, turn, jump, relayout, bookmarks, notes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * Set by open, and directly by brokenEpubGivesFormatToast; tests use controller to pause,
     * stop, destroy or reconfigure the running activity.
     */
    private MyBookActivity activity;
    private ActivityController<MyBookActivity> controller;

    /** A new process would start with no selection: the statics outlive one test's app. */
    private static int fontSize = -1;

    /**
     * Runs before each test. The first run records the font size ReaderSettings starts with, and
     * every later run writes it back, so a size lowered by one test does not reach the next. For
     * example, a first size of N that a test lowers to N-8 is back to N for the next test.
     */
    @Before
    public void freshStatics() {
        SelectionController.selectionState = -1;
        if (fontSize < 0)
            fontSize = ReaderSettings.fontSize;
        ReaderSettings.fontSize = fontSize;
    }

    /**
     * Generated books are written to this folder under the app's files dir.
     */
    private File dir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
    }

    private File txt() throws Exception {
        // A UTF-8 book titled 山居. The tests rely on it having five chapters, whose headings run up
        // to 第5章.
        return TestBooks.txt(dir(), "山居", StandardCharsets.UTF_8, 5, 30);
    }

    /** Opens the book as another app hands it over and waits for the reader page. */
    private void open(File book, int turnMode) {
        // Set before the activity starts, because the reader view is chosen when the book opens:
        // by the assertions, 0 gives FlipBookView, 1 ScrollableBookView and 2 HandBookView.
        ReaderSettings.pageTurnMode = turnMode;
        controller = AppDriver.open(book);
        activity = controller.get();
        // Polls for up to 10000 ms and fails the test if the reader never shows a view with text.
        assertTrue(AppDriver.runUntil(() -> view() != null && firstLine() != null, 10000));
        frame();
    }

    /** The reader view (curl, slide or scroll) inside the reader page's frame. */
    private static View view() {
        // The tests treat holder type 6 as the reader page; with any other page, or none, this
        // returns null.
        PageHolder h = BookManager.getInstance().getCurrent();
        if (h == null || h.getType() != 6)
            return null;
        ViewGroup g = (ViewGroup) h.getView();
        // Returns the first child of the page's frame that is one of the three reader views, in
        // child order.
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof FlipBookView || g.getChildAt(i) instanceof HandBookView
                    || g.getChildAt(i) instanceof ScrollableBookView)
                return g.getChildAt(i);
        return null;
    }

    /** The first line shown: of the current page, or the first visible line of the scroll. */
    private static String firstLine() {
        // The mode is either a PageListController in scroll mode or a PageLayout when paging, and
        // each is read differently.
        Object m = ReaderController.getInstance().getMode();
        if (m instanceof PageListController) {
            PageListController l = (PageListController) m;
            // Picks the first item whose bottom edge (startY + height) is below topOffset, that
            // is, the first line not scrolled off the top. An item at startY 0 with height 40 is
            // skipped when topOffset is 50.
            for (Object o : l.getItems())
                if (((PageItem) o).startY + ((PageItem) o).height > SimplePage.topOffset)
                    return ((PageItem) o).getTextContent();
            return null;
        }
        BookPage p = ((PageLayout) m).getCurrentPage();
        // Null when there is no current page or it has no lines yet, which the runUntil predicates
        // use to wait.
        return p == null || p.lines2 == null || p.lines2.isEmpty() ? null : ((PageItem) p.lines2.get(0)).getTextContent();
    }

    /** Draws the window as the screen does (this also runs the views' scroll animations). */
    private Bitmap frame() {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        return b;
    }

    /** Presses and releases a key, then lets the turn animate and the engine refill. */
    private void key(int code) {
        // A down/up pair is sent, since the activity may act on either edge of the key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    private void settle() {
        // Ten rounds of 100 ms give about one second of app time, with a frame drawn after each
        // round so that animations advance.
        for (int i = 0; i < 10; i++) {
            AppDriver.run(100);
            frame();
        }
    }

    private static MotionEvent ev(long down, int action, float x, float y) {
        // All events of one gesture share the down time, while the event time is the current
        // uptime; meta state is 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A finger moved across the view in a few steps. */
    private void drag(float x0, float y0, float x1, float y1) {
        View v = view();
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(ev(down, MotionEvent.ACTION_DOWN, x0, y0));
        // Five evenly spaced moves 20 ms apart. A drag from (160,300) to (160,200) passes y 280,
        // 260, 240, 220 and ends at 200.
        for (int i = 1; i <= 5; i++) {
            AppDriver.run(20);
            v.dispatchTouchEvent(ev(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5));
        }
        v.dispatchTouchEvent(ev(down, MotionEvent.ACTION_UP, x1, y1));
        settle();
    }

    private void tap(float x, float y) {
        // A 50 ms hold stays well under the 1000 ms used by longPress.
        press(x, y, 50);
    }

    /** A finger held on the view for the given time. */
    private void press(float x, float y, long ms) {
        View v = view();
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(ev(down, MotionEvent.ACTION_DOWN, x, y));
        AppDriver.run(ms);
        v.dispatchTouchEvent(ev(down, MotionEvent.ACTION_UP, x, y));
        settle();
    }

    private static PageItem firstItem() {
        // Only valid in paged modes: the cast fails in scroll mode, and a missing current page
        // throws.
        BookPage p = ((PageLayout) ReaderController.getInstance().getMode()).getCurrentPage();
        return (PageItem) p.lines2.get(0);
    }

    /** The lines of the current page; none while the engine is between pages. */
    private static java.util.List<PageItem> lines() {
        // Null-safe, unlike firstItem, so runUntil can poll it while the engine has no page.
        BookPage p = ((PageLayout) ReaderController.getInstance().getMode()).getCurrentPage();
        java.util.List<PageItem> l = p == null ? null : p.lines2;
        return l == null ? java.util.Collections.<PageItem>emptyList() : l;
    }

    private void longPress(float x, float y) {
        press(x, y, 1000);
    }

    /** Taps the label of the given action in the popup menu shown over the page. */
    private void menu(int action) throws Exception {
        // TapMenu keeps its popup and items in private static fields, read here with get(null).
        // The item whose index equals the action is touched at the middle of its
        // startPage..endPage span, at y 10; a span of 100..160 is touched at x 130.
        assertTrue(com.nordelor.ui.menu.TapMenu.isShowing());
        java.lang.reflect.Field f = com.nordelor.ui.menu.TapMenu.class.getDeclaredField("popup");
        f.setAccessible(true);
        View m = ((android.widget.PopupWindow) f.get(null)).getContentView();
        f = com.nordelor.ui.menu.TapMenu.class.getDeclaredField("items");
        f.setAccessible(true);
        for (Object o : (java.util.List<?>) f.get(null)) {
            PageLabel l = (PageLabel) o;
            if (l.index == action) {
                long down = SystemClock.uptimeMillis();
                float x = (l.startPage + l.endPage) / 2f;
                m.dispatchTouchEvent(ev(down, MotionEvent.ACTION_DOWN, x, 10));
                m.dispatchTouchEvent(ev(down, MotionEvent.ACTION_UP, x, 10));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + action);
    }

    @Test
    public void opensAtFirstPageAndReopensAtSavedPlace() throws Exception {
        File book = txt();
        open(book, 0);
        assertEquals("山居", firstLine());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        String place = firstLine();
        assertNotEquals("山居", place);
        key(KeyEvent.KEYCODE_BACK);
        // After BACK the current page is no longer the reader.
        assertNotEquals(6, BookManager.getInstance().getCurrent().getType());
        controller.pause().stop().destroy();
        open(book, 0);
        assertEquals(place, firstLine());
        // Leaving the app without BACK saves the place as well.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        String later = firstLine();
        controller.pause().stop().destroy();
        open(book, 0);
        assertEquals(later, firstLine());
    }

    @Test
    public void turnsPagesInEachStyleAndSwitchesWhileReading() throws Exception {
        open(txt(), 1);
        assertTrue(view() instanceof ScrollableBookView);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // One volume-down press in scroll mode must already have moved topOffset past zero.
        int top = SimplePage.topOffset;
        assertTrue(top > 0);
        // Dragging the finger up by 100 px must scroll the text further.
        drag(160, 300, 160, 200);
        assertTrue(SimplePage.topOffset > top);
        String place = firstLine();

        ReaderSettings.pageTurnMode = 2;
        ReaderController.getInstance().switchMode(2, 1);
        settle();
        assertTrue(view() instanceof HandBookView);
        assertEquals(place, firstLine());
        // In hand mode, DPAD_DOWN and VOLUME_DOWN go forward and DPAD_UP goes back. A
        // right-to-left drag goes forward and a left-to-right drag goes back.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        String second = firstLine();
        assertNotEquals(place, second);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNotEquals(second, firstLine());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(second, firstLine());
        drag(280, 200, 40, 200);
        assertNotEquals(second, firstLine());
        drag(40, 200, 280, 200);
        assertEquals(second, firstLine());

        ReaderSettings.pageTurnMode = 0;
        ReaderController.getInstance().switchMode(0, 2);
        settle();
        assertTrue(view() instanceof FlipBookView);
        assertEquals(second, firstLine());
        View v = view();
        // In flip mode, a tap 20 px from the right edge goes forward and a tap 20 px from the left
        // edge goes back.
        tap(v.getWidth() - 20, v.getHeight() / 2);
        String third = firstLine();
        assertNotEquals(second, third);
        tap(20, v.getHeight() / 2);
        assertEquals(second, firstLine());

        ReaderSettings.pageTurnMode = 1;
        ReaderController.getInstance().switchMode(1, 0);
        settle();
        assertTrue(view() instanceof ScrollableBookView);
        assertEquals(second, firstLine());
    }

    @Test
    public void loadingDialogEdgeToastsAndCentreTapMenu() throws Exception {
        open(txt(), 0);
        android.app.Dialog loading = null;
        // Keeps the last ProgressTaskDialog among all dialogs shown so far.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof com.nordelor.ui.page.tipComponent.ProgressTaskDialog)
                loading = d;
        assertEquals("正在打开书籍，请稍候…", org.robolectric.Shadows.shadowOf((android.app.ProgressDialog) loading).getMessage().toString());
        assertTrue(!loading.isShowing());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(ShadowToast.showedToast("已经是第一页了"));
        ReaderController.getInstance().goToProgress(1f);
        AppDriver.runUntil(() -> firstLine() != null && firstLine().contains("第5章"), 5000);
        // Five more presses after the jump to the end make sure the last page is passed.
        for (int i = 0; i < 5; i++)
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(ShadowToast.showedToast("已经是最后一页了"));
        View v = view();
        tap(v.getWidth() / 2, v.getHeight() / 2);
        assertTrue(com.nordelor.ui.menu.menuReading.ReadingMenu.getInstance().isShowing());
    }

    @Test
    public void jumpsToContentsEntryAndProgress() throws Exception {
        open(txt(), 0);
        assertEquals(5, ReaderController.getInstance().getPages().size());
        ReaderController.getInstance().goToPage(2);
        assertTrue(AppDriver.runUntil(() -> "第3章 山中3".equals(firstLine()), 5000));
        ReaderController.getInstance().goToProgress(0.9f);
        assertTrue(AppDriver.runUntil(() -> firstLine() != null && firstLine().contains("第5章"), 5000));
    }

    @Test
    public void relaysOutAtSamePlaceAfterFontSizeAndScreenChange() throws Exception {
        open(txt(), 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        PageItem before = firstItem();
        int lineCount = lines().size();
        ReaderSettings.fontSize -= 8;
        ReaderController.getInstance().setFontSize(ReaderSettings.fontSize);
        // The relayout runs asynchronously, so the test waits until the page holds more lines than
        // before.
        assertTrue(AppDriver.runUntil(() -> lines().size() > lineCount, 5000));
        // The line that was first stays on the page, in the same chapter.
        assertEquals(before.chapterId, firstItem().chapterId);
        assertTrue(firstItem().beginPosition <= before.beginPosition);
        assertTrue(lines().get(lines().size() - 1).endOffset > before.beginPosition);

        // The reading menu's orientation switch: the screen turns, the page is laid out wider.
        PageItem portrait = firstItem();
        int width = portrait.getTextContent().length();
        // The activity is asked to turn first; then the qualifiers are changed and a configuration
        // change is delivered, because Robolectric does not rotate by itself.
        activity.switchOrientation(0, true);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Wider lines are detected by the second line holding more characters than the portrait
        // first line.
        assertTrue(AppDriver.runUntil(() -> lines().size() > 1 && lines().get(1).getTextContent().length() > width, 5000));
        assertEquals(portrait.chapterId, firstItem().chapterId);
        assertTrue(firstItem().beginPosition <= portrait.beginPosition);
        assertTrue(lines().get(lines().size() - 1).endOffset > portrait.beginPosition);
        // Back to portrait: the screen sizes are statics that the next test's app keeps.
        activity.switchOrientation(1, true);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        settle();
    }

    @Test
    public void justifiesLinesAndShowsEpubImages() throws Exception {
        open(txt(), 0);
        float right = -1;
        java.util.List<PageItem> l = lines();
        for (int i = 0; i + 1 < l.size(); i++) {
            PageItem line = l.get(i);
            if (!line.getTextContent().startsWith("\u3000") || l.get(i + 1).getTextContent().startsWith("\u3000"))
                continue;
            com.nordelor.book.reader.TextRun last = (com.nordelor.book.reader.TextRun) line.segments.get(line.segments.size() - 1);
            if (right < 0)
                right = last.x + last.width;
            assertEquals(right, last.x + last.width, 1.5f);
            assertTrue(right <= view().getWidth());
        }
        assertTrue(right > 0);
        controller.pause().stop().destroy();

        open(TestBooks.epub(dir(), "出山", "出山记", "李四"), 0);
        boolean image = false;
        // Looks through at most four pages of the EPUB and stops once an item of kind 3 holding a
        // Bitmap is found.
        for (int i = 0; i < 4 && !image; i++) {
            for (PageItem line : lines())
                image |= line.kind == 3 && line.content instanceof Bitmap;
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertTrue(image);
    }

    /** MENU, a tap on the top bar's bookmark button, MENU again. */
    private void bookmarkFromTopBar() {
        // MENU opens the reading menu, the top bar button is tapped, and MENU closes the menu
        // again so the next key reaches the page.
        key(KeyEvent.KEYCODE_MENU);
        AppDriver.tapOnScreen(ReadingMenu.getInstance().tipMenu.getRootView().findViewById(R.id.title_right_b));
        key(KeyEvent.KEYCODE_MENU);
    }

    @Test
    public void bookmarksAddListJumpRemoveClear() throws Exception {
        open(txt(), 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        String marked = firstLine();
        ReaderController r = ReaderController.getInstance();
        bookmarkFromTopBar();
        assertTrue(r.getMode().hasContent());
        assertEquals(1, r.getBookmarks().items.size());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(!r.getMode().hasContent());
        com.nordelor.book.parse.data.TextItem bm = (com.nordelor.book.parse.data.TextItem) r.getBookmarks().items.get(0);
        // The bookmark's level, start and type are passed back as the position to jump to.
        r.goToPosition(bm.level, bm.start, bm.type);
        assertTrue(AppDriver.runUntil(() -> marked.equals(firstLine()), 5000));
        assertTrue(r.getMode().hasContent());
        r.removeBookmarkAt(0);
        assertEquals(0, r.getBookmarks().items.size());
        assertTrue(!r.getMode().hasContent());
        bookmarkFromTopBar();
        r.clearBookmarks();
        assertEquals(0, r.getBookmarks().items.size());
        assertTrue(!r.getMode().hasContent());
    }

    @Test
    public void longPressSelectsThenCopyShareLookUpHighlightAndDelete() throws Exception {
        open(txt(), 0);
        // The fifth line of the first page, so the page must hold at least five lines.
        PageItem line = lines().get(4);
        float y = line.startY + line.height / 2 + SelectionController.lastLayoutWidth;
        longPress(view().getWidth() / 3, y);
        // Action 0 copies the selection; the copied text must be non-empty and part of the pressed
        // line.
        menu(0);
        android.content.ClipboardManager cb = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String word = cb.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(word.length() > 0 && line.getTextContent().contains(word));

        longPress(view().getWidth() / 3, y);
        // Action 4 shares through a chooser whose wrapped intent carries text that begins with the
        // copied word.
        menu(4);
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).startsWith(word));

        longPress(view().getWidth() / 3, y);
        // Action 6 opens a dialog. Its first item starts an activity whose data ends with the
        // word, URL-encoded as UTF-8.
        menu(6);
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(0);
        android.content.Intent search = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(search.getDataString().endsWith(java.net.URLEncoder.encode(word, "UTF-8")));

        longPress(view().getWidth() / 3, y);
        // Action 1 highlights, adding one note and attaching notes to the pressed line.
        menu(1);
        assertEquals(1, ReaderController.getInstance().getNoteList().items.size());
        assertNotNull(lines().get(4).notes);

        // A plain tap on the highlight opens the menu without a new long press, and action 8
        // deletes the note.
        tap(view().getWidth() / 3, y);
        menu(8);
        assertEquals(0, ReaderController.getInstance().getNoteList().items.size());
    }

    @Test
    public void noteWrittenInEditorIsListedEditedAndCleared() throws Exception {
        open(txt(), 0);
        PageItem line = lines().get(4);
        float y = line.startY + line.height / 2 + SelectionController.lastLayoutWidth;
        longPress(view().getWidth() / 3, y);
        // Action 3 opens an editor dialog; its EditText is found as the focused view in the
        // dialog's window.
        menu(3);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(android.R.id.custom).getRootView().findFocus()).setText("好句");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ReaderController r = ReaderController.getInstance();
        assertEquals(1, r.getNoteList().items.size());
        com.nordelor.book.parse.data.ContentItem note = (com.nordelor.book.parse.data.ContentItem) r.getNoteList().items.get(0);
        assertEquals("好句", note.extra);
        tap(view().getWidth() / 3, y);
        // Tapping the saved note and choosing action 3 edits the same note, found again by its id.
        menu(3);
        d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(android.R.id.custom).getRootView().findFocus()).setText("妙句");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("妙句", r.findNote(note.id).extra);
        // after editing, a new long press selects again and shows the menu (menu checks it)
        longPress(view().getWidth() / 3, y);
        menu(0);
        r.setNoteText(note.id, "改过");
        assertEquals("改过", r.findNote(note.id).extra);
        r.clearNotes();
        assertEquals(0, r.getNoteList().items.size());
        assertEquals(null, lines().get(4).notes);
    }

    @Test
    public void fixesEncodingOfGbkBook() throws Exception {
        // A three-chapter book encoded as GBK. Reading it as UTF-8 must change the first line, and
        // choosing GBK again must restore the title.
        open(TestBooks.txt(dir(), "山居", java.nio.charset.Charset.forName("GBK"), 3, 10), 0);
        chooseEncoding("UTF-8");
        assertTrue(AppDriver.runUntil(() -> firstLine() != null && !"山居".equals(firstLine()), 5000));
        chooseEncoding("GBK");
        assertTrue(AppDriver.runUntil(() -> "山居".equals(firstLine()), 5000));
        assertEquals("GBK", ReaderController.getInstance().getText());
    }

    /** Taps the page's "fix encoding" button and picks the charset in the dialog it opens. */
    private void chooseEncoding(String charset) {
        // (40,15) is where the test expects the page's encoding button.
        tap(40, 15);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        android.widget.ListAdapter a = d.getListView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, d.getListView());
            // Each row is built through the adapter, and its encodeName text must read the charset
            // followed by a colon, such as GBK:.
            if ((charset + ":").equals(((android.widget.TextView) row.findViewById(com.nordelor.book.anzhuomianfeixiaoshuo.R.id.encodeName)).getText().toString())) {
                org.robolectric.Shadows.shadowOf(d).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no charset " + charset);
    }

    @Test
    public void pageFrameShowsBookmarkCorner() throws Exception {
        open(txt(), 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        Bitmap plain = frame();
        ReaderController.getInstance().nextPage();
        settle();
        Bitmap marked = frame();
        int[] at = diff(plain, marked, 0, 0, plain.getWidth(), plain.getHeight());
        assertTrue(at != null && at[0] > plain.getWidth() / 2 && at[1] < plain.getHeight() / 4);
    }

    /** The first pixel that differs inside the box, or null. */
    private static int[] diff(Bitmap a, Bitmap b, int x0, int y0, int x1, int y1) {
        // Scans rows from top to bottom and each row left to right, with x1 and y1 excluded, so
        // the result is the leftmost difference in the topmost differing row.
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (a.getPixel(x, y) != b.getPixel(x, y))
                    return new int[] {x, y};
        return null;
    }


    @Test
    public void missingBookFileOnShelfGivesToastAndStaysOnShelf() throws Exception {
        File book = txt();
        open(book, 0);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(book.delete());
        com.nordelor.ui.page.bookcase.Page_bookcase shelf = MyBookActivity.mainScreen.bookcasePage;
        int i = 0;
        // Walks shelf positions until the entry named 山居 is found.
        while (!"山居".equals(shelf.getBookName(i)))
            i++;
        shelf.onBookClicked(i);
        AppDriver.run(2000);
        assertTrue(ShadowToast.showedToast("文件不存在：" + book.getAbsolutePath()));
        assertEquals(2, BookManager.getInstance().getCurrent().getType());
    }

    @Test
    public void brokenEpubGivesFormatToast() throws Exception {
        File bad = new File(dir(), "坏书.epub");
        TestBooks.write(bad, "not a zip".getBytes(StandardCharsets.US_ASCII));
        controller = AppDriver.open(bad);
        activity = controller.get();
        AppDriver.run(3000);
        assertTrue(ShadowToast.showedToast("无法打开《" + bad.getAbsolutePath() + "》：文件格式不正确"));
        assertNotEquals(6, BookManager.getInstance().getCurrent().getType());
    }
}
