/*
 * Robolectric tests of the reading menu that MENU opens over a TXT book. They also cover the
 * selection and note popups that a long press or a tap on the text brings up. openBook opens the
 * book before each test, and menu opens the menu. tap sends a down and an up at one point and then
 * idles the looper. item taps the middle of a bottom-row slot and returns its action code, while
 * select, choose and popup work on TapMenu, whose static items list the labels of the popup on
 * screen. Font size, brightness and night mode are static ReaderSettings fields that the tests set
 * and read directly.
 */
package com.nordelor.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.readerui.PageLabel;
import com.nordelor.book.readerui.ScrollableBookView;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.menuReading.BottomMenu_R;
import com.nordelor.ui.menu.menuReading.MenuItem2;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.page.BookManager;

import com.nordelor.book.parse.data.ContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The reading menu (MENU key while a TXT book is open): its panels and its top-bar bookmark toggle. */
@RunWith(RobolectricTestRunner.class)
public class ReadingMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MyBookActivity activity;

    @Before
    public void openBook() throws Exception {
        // Clearing the singleton makes getInstance build a new menu for this test's activity.
        ReadingMenu.instance = null;
        // Six chapters of forty paragraphs give the progress slider enough text to land mid-book.
        File book = TestBooks.txt(tmp.getRoot(), "山中", StandardCharsets.UTF_8, 6, 40);
        activity = AppDriver.open(book).get();
        // Page type 6 is the reader. Another 1.5 s of queued work runs before the first tap.
        assertTrue(AppDriver.runUntil(() -> BookManager.getInstance().getCurrent().getType() == 6, 10000));
        AppDriver.run(1500);
    }

    /**
     * Sends a full MENU press, checks that the menu shows, and returns the root of its view tree
     * so tests can find any of its views by id.
     */
    private View menu() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AppDriver.idle();
        assertTrue(ReadingMenu.getInstance().isShowing());
        return ReadingMenu.getInstance().tipMenu.getRootView();
    }

    /**
     * The down and the up come 40 ms apart at the same point, making a short tap rather than a
     * long press.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    private static void tap(View v, float x) {
        tap(v, x, v.getHeight() / 2f);
    }

    /** Taps item i of the reading menu's bottom row and returns its action code. */
    private static int item(View root, int i) {
        // Slot i of n is tapped at its centre, at width*(2i+1)/(2n); with n=4 and i=1 that is 3/8
        // of the width. The code is read before the tap.
        BottomMenu_R row = (BottomMenu_R) root.findViewById(R.id.bottom_menu);
        int n = row.items.size();
        int code = ((MenuItem2) row.items.get(i)).tipId;
        tap(row, row.getWidth() * (2 * i + 1) / (2f * n));
        return code;
    }

    private static String tip() {
        return ReadingMenu.getInstance().tipView.getText().toString();
    }

    @Test
    public void progressSliderJumpsToThePercentage() {
        View root = menu();
        View bar = root.findViewById(R.id.progress);
        // The track is inset 16 dp at each end, so its middle lies at left + (width - 2*left)/2.
        float left = 16 * ReaderSettings.density;
        tap(bar, left + (bar.getWidth() - 2 * left) / 2);
        assertEquals("50.00%", tip());
        // The jump happens in the background. It counts as done once progress is within 0.05 of
        // one half, checked for up to 10 s.
        assertTrue(AppDriver.runUntil(() -> Math.abs(ReaderController.getInstance().getProgress() - 0.5f) < 0.05f, 10000));
    }

    @Test
    public void fontButtonsStepTheSize() {
        View root = menu();
        // Item 0 carries code 8 and shows the panel whose left and right buttons step the font
        // size by one.
        assertEquals(8, item(root, 0));
        int size = ReaderSettings.fontSize;
        tap(root.findViewById(R.id.rightButton), 1);
        assertEquals(size + 1, ReaderSettings.fontSize);
        assertEquals((size + 1) + "P", tip());
        tap(root.findViewById(R.id.leftButton), 1);
        tap(root.findViewById(R.id.leftButton), 1);
        assertEquals(size - 1, ReaderSettings.fontSize);
        // At 60 the right button changes nothing, so 60 is the largest size it reaches.
        ReaderSettings.fontSize = 60;
        tap(root.findViewById(R.id.rightButton), 1);
        assertEquals(60, ReaderSettings.fontSize);
    }

    @Test
    public void lightButtonsAndSystemLightSwitch() {
        // Brightness is set before the menu opens, so the panel starts in manual mode at 140.
        ReaderSettings.useSystemBrightness = 0;
        ReaderSettings.dayBrightness = 140;
        View root = menu();
        assertEquals(9, item(root, 1));
        // One right press raises day brightness by one, and the window brightness follows as that
        // value over 255.
        tap(root.findViewById(R.id.tip_rightImg), 1);
        assertEquals(141, ReaderSettings.dayBrightness);
        assertEquals(141 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("50%", tip());

        View sw = root.findViewById(R.id.lightbtn);
        // A tap at the switch's right edge turns system brightness on, and a tap at its left edge
        // turns it off. The window then uses systemBrightness or dayBrightness, each over 255.
        tap(sw, sw.getWidth() - 1);
        assertEquals(1, ReaderSettings.useSystemBrightness);
        assertEquals(MyBookActivity.systemBrightness / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(sw, 1);
        assertEquals(0, ReaderSettings.useSystemBrightness);
        assertEquals(ReaderSettings.dayBrightness / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void nightAndDaySwitchThemeAndBrightness() {
        ReaderSettings.useSystemBrightness = 0;
        ReaderSettings.nightMode = 0;
        ReaderSettings.dayBrightness = 200;
        ReaderSettings.nightBrightness = 60;
        // In day mode item 2 carries code 10. It turns night mode on, closes the menu and applies
        // nightBrightness. When the menu is opened again, the same slot carries 11 and switches
        // back to day brightness.
        assertEquals(10, item(menu(), 2));
        assertEquals(1, ReaderSettings.nightMode);
        assertFalse(ReadingMenu.getInstance().isShowing());
        assertEquals(60 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(11, item(menu(), 2));
        assertEquals(0, ReaderSettings.nightMode);
        assertEquals(200 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void catalogItemOpensTheContents() {
        menu();
        // A MENU down on its own, while the menu shows, closes the menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(ReadingMenu.getInstance().isShowing());
        // Item 3, code 16, opens the contents page, which is page type 5.
        assertEquals(16, item(menu(), 3));
        AppDriver.idle();
        assertEquals(5, BookManager.getInstance().getCurrent().getType());
    }

    @Test
    public void topBarTogglesTheBookmark() {
        View flag = menu().findViewById(R.id.title_right_b);
        // The first page has no bookmark before the tap. tapOnScreen presses the flag as a user
        // would, and each press toggles the page's bookmark.
        assertFalse(ReaderController.getInstance().getMode().hasContent());
        AppDriver.tapOnScreen(flag);
        assertTrue(ReaderController.getInstance().getMode().hasContent());
        assertTrue(ReaderController.getInstance().hasBookmarks());
        AppDriver.tapOnScreen(flag);
        assertFalse(ReaderController.getInstance().getMode().hasContent());
        assertFalse(ReaderController.getInstance().hasBookmarks());
    }

    /** Long-presses the text of the reader and returns the selection popup that comes up. */
    private TapMenu select(float x, float y) {
        // Finds the reader view among the page's children; the page is expected to hold a
        // ScrollableBookView.
        View reader = null;
        ViewGroup page = (ViewGroup) BookManager.getInstance().getCurrent().getView();
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i) instanceof ScrollableBookView)
                reader = page.getChildAt(i);
        // Drawing the page marks its visible lines, where a press can start a selection.
        reader.draw(new Canvas(Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // idleFor moves the main looper's clock 1.5 s between down and up, so the press lasts long
        // enough to count as a long press.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
        return popup();
    }

    /** Taps the popup's label with the given title. */
    private static void choose(TapMenu menu, String title) {
        // Each label keeps its horizontal span in startPage and endPage, and the tap lands at the
        // middle of that span.
        for (Object o : TapMenu.items) {
            PageLabel label = (PageLabel) o;
            if (label.title.equals(title)) {
                tap(menu, (label.startPage + label.endPage) / 2f);
                return;
            }
        }
        // A missing title fails the test with that title in the message.
        throw new AssertionError(title + " not in the popup");
    }

    private List<String> labels() {
        List<String> out = new ArrayList<String>();
        for (Object o : TapMenu.items)
            out.add(((PageLabel) o).title);
        return out;
    }

    private String[] strings(int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            out[i] = activity.getString(ids[i]);
        return out;
    }

    @Test
    public void selectionPopupNoteColourAndReselect() {
        View page = BookManager.getInstance().getCurrent().getView();
        float x = page.getWidth() / 2f, y = page.getHeight() / 3f;
        // The press lands a third of the way down the page, at its horizontal centre, where the
        // page has text.
        TapMenu menu = select(x, y);
        assertEquals(Arrays.asList(strings(R.string.copy, R.string.highlight, R.string.remarks, R.string.share,
                R.string.dict)), labels());
        // Copy, share, look-up, highlight and delete are the reader's (ReaderTest); the note item
        // opens the note editor over the page.
        choose(menu, activity.getString(R.string.remarks));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();

        // Notes are counted first, so the check holds whatever notes the book already has.
        int notes = ReaderController.getInstance().getNoteList().items.size();
        choose(select(x, y), activity.getString(R.string.highlight));
        assertEquals(notes + 1, ReaderController.getInstance().getNoteList().items.size());

        // A tap on the highlight brings the note popup, whose last item deletes it.
        tap(page, x, y);
        assertEquals(Arrays.asList(strings(R.string.color, R.string.copy, R.string.remarks, R.string.share,
                R.string.dict, R.string.del)), labels());
        choose(popup(), activity.getString(R.string.del));
        assertEquals(notes, ReaderController.getInstance().getNoteList().items.size());

        // Its colour item offers three colours. A long press selects again after the delete.
        choose(select(x, y), activity.getString(R.string.highlight));
        // The new highlight is appended at index notes, and the test keeps it so it can read its
        // colour later.
        ContentItem note = (ContentItem) ReaderController.getInstance().getNoteList().items.get(notes);
        tap(page, x, y);
        choose(popup(), activity.getString(R.string.color));
        assertEquals(Arrays.asList(strings(R.string.green, R.string.yellow, R.string.blue)), labels());
        choose(popup(), activity.getString(R.string.yellow));
        // The chosen colour ends up in the note's height field, and the popup closes once a colour
        // is chosen.
        assertEquals(ReaderSettings.labelColorYellow, note.height);
        assertFalse(TapMenu.isShowing());
        select(x, y);
        // A tap away from the selection drops it with its popup.
        tap(page, x, y + 80);
        assertFalse(TapMenu.isShowing());
    }

    /**
     * Checks that TapMenu shows, then returns the content view of the last popup window the app
     * opened.
     */
    private static TapMenu popup() {
        assertTrue(TapMenu.isShowing());
        return (TapMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
