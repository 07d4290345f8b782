/*
 * Robolectric tests of the shelf's bottom menu bar and of what its items and the settings page
 * open: other activities, pushed pages, input dialogs, the font and encoding choosers and the
 * theme grids. startShelf clears the bar singleton and points the theme folder at a temporary
 * folder before starting the app. Keys go through key, and cells are hit by position through
 * tapCell. Results are read back from started intents, page types, ReaderSettings fields and the
 * database. Dialogs are taken as the latest one Robolectric recorded and confirmed with their
 * positive button.
 */
package com.nordelor.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.readerui.FlipBookView;
import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.bookdb.BackupManager;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.stub.UpdateServer;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.systemSet.SystemSetPage;
import com.nordelor.ui.menu.themeSet.ThemeGridView;
import com.nordelor.ui.menu.themeSet.ThemeRepository;
import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.bookManager.GroupListView;
import com.nordelor.ui.page.bookManager.ManageBookList;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.update.AppState;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The shelf menu (MENU key on the shelf) and the input dialogs it and the context menus open. */
@RunWith(RobolectricTestRunner.class)
public class ShelfMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MyBookActivity activity;

    @Before
    public void startShelf() {
        // Clearing the singleton makes getInstance build a bar for this test's activity.
        BottomMenuBar.instance = null;
        // Themes are read from this test's temporary folder, which is new for every test.
        ThemeGridView.themeDir = tmp.getRoot().getPath();
        activity = AppDriver.start().get();
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.idle();
    }

    /** Taps cell n of the two-row bar (four cells a row). */
    private void tapCell(int n) {
        BottomMenuBar bar = BottomMenuBar.getInstance(activity);
        // Cells are a quarter of the screen wide and 70 dp tall, numbered across then down. So n=5
        // is column 1, row 1, tapped 1.5 widths and 1.5 heights from the bar's top left.
        int w = DisplayConfig.screenWidth / 4, h = (int) (70 * ReaderSettings.density);
        float x = (n % 4) * w + w / 2f, y = (n / 4) * h + h / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    private int pageType() {
        return BookManager.getInstance().getCurrent().getType();
    }

    /**
     * Removes and returns the next intent the app started, or null if there is none, so each call
     * moves on to the next one.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shelfMenuItemsRunTheirActions() throws Exception {
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(BottomMenuBar.getInstance(activity).isShowing());
        // A press dragged away from its item selects nothing.
        BottomMenuBar bar = BottomMenuBar.getInstance(activity);
        // The press goes down at x=10 and comes up at x=60 on the same row.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 10, 0));
        assertTrue(bar.isShowing());
        assertEquals(null, nextStarted());
        tapCell(0);
        // Cell 0 starts the folder browser activity and closes the bar.
        assertEquals(DirBrowser.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(BottomMenuBar.getInstance(activity).isShowing());

        key(KeyEvent.KEYCODE_MENU);
        tapCell(1);
        // Cell 1 starts the bookstore on the page named by the pagetag extra.
        Intent dl = nextStarted();
        assertEquals(Bookstore.class.getName(), dl.getComponent().getClassName());
        assertEquals("dlmanager", dl.getStringExtra("pagetag"));

        key(KeyEvent.KEYCODE_MENU);
        tapCell(2);
        // Cell 2 starts a chooser that wraps a send intent carrying the share text. Cell 3 below
        // sends mail to exactly one address.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_context), send.getStringExtra(Intent.EXTRA_TEXT));

        key(KeyEvent.KEYCODE_MENU);
        tapCell(3);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        // Settings, skin and help each push their page; BACK returns to the shelf.
        int[] cells = { 4, 5, 6 };
        // Page types 9, 16 and 8 are the pages that cells 4, 5 and 6 push, and 2 is the shelf.
        int[] types = { 9, 16, 8 };
        for (int i = 0; i < cells.length; i++) {
            key(KeyEvent.KEYCODE_MENU);
            tapCell(cells[i]);
            AppDriver.idle();
            assertEquals(types[i], pageType());
            key(KeyEvent.KEYCODE_BACK);
            assertEquals(2, pageType());
        }

        // "More" turns to the second page (update, exit, back); "back" returns to the first.
        UpdateServer server = new UpdateServer("1.4", false, "", "", 0);
        server.start();
        try {
            AppState.serverUrl = server.baseUrl();
            key(KeyEvent.KEYCODE_MENU);
            tapCell(7);
            assertTrue(BottomMenuBar.getInstance(activity).isShowing());
            // On the second page, cell 2 goes back to the first page and cell 7 turns again. Cell
            // 0 then starts the update check, which closes the bar and must send version 1.4 to
            // the stub within 5 s.
            tapCell(2);
            tapCell(7);
            tapCell(0);
            assertFalse(BottomMenuBar.getInstance(activity).isShowing());
            assertTrue(AppDriver.runUntil(() -> server.checkedVersions().contains("1.4"), 5000));
        } finally {
            // The server stops even when an assertion fails.
            server.stop();
        }

        key(KeyEvent.KEYCODE_MENU);
        tapCell(7);
        // Cell 1 of the second page finishes the activity.
        tapCell(1);
        assertTrue(activity.isFinishing());
    }

    /** Answers the input dialog InputDialog shows with the given text. */
    private void answer(String text) {
        // Types the text into the latest dialog's any_input field, presses its positive button,
        // then idles so the change is stored before the next check.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.any_input)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private boolean contextItem(int id, final int position) {
        // The menu item reports the list position as both position and row id, with no target
        // view. The method returns what onContextItemSelected returns.
        return activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    private static List<String> groupNames() {
        List<String> names = new ArrayList<String>();
        for (Object g : BookDatabase.getInstance().getBookcases())
            names.add(((Bookmark) g).name);
        return names;
    }

    @Test
    public void inputDialogsCreateAndRenameGroupsAndBooks() {
        // tolistB opens the list manager and its group list.
        activity.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        GroupListView groups = MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.groupListView;
        // The last row of the group list adds a group, and the new group takes that row's
        // position.
        int addRow = GroupListView.groups.size() - 1;
        groups.performItemClick(null, addRow, addRow);
        answer("武侠");
        assertTrue(groupNames().contains("武侠"));
        int row = addRow;
        assertEquals("武侠", MyBookActivity.mainScreen.bookcasePage.getGroupName(row));

        // Context item 3 renames the group at that row, both on the shelf and in the database.
        contextItem(3, row);
        answer("言情");
        assertEquals("言情", MyBookActivity.mainScreen.bookcasePage.getGroupName(row));
        assertTrue(groupNames().contains("言情"));
        assertFalse(groupNames().contains("武侠"));

        // An empty name changes nothing.
        contextItem(3, row);
        answer("");
        assertEquals("言情", MyBookActivity.mainScreen.bookcasePage.getGroupName(row));

        int book = -1;
        // Picks the first Book row in the manager list and skips rows of any other kind.
        for (int i = 0; i < ManageBookList.allItems.size() && book < 0; i++)
            if (ManageBookList.allItems.get(i) instanceof Book)
                book = i;
        int id = ((Book) ManageBookList.allItems.get(book)).bookId;
        // Context item 17 renames that book, and the new name is read back from the database by
        // id.
        contextItem(17, book);
        answer("新书名");
        assertEquals("新书名", BookDatabase.getInstance().getBookName(id));
    }

    /**
     * Settings is cell 4, which shows page type 9.
     */
    private SystemSetPage openSettings() {
        key(KeyEvent.KEYCODE_MENU);
        tapCell(4);
        assertEquals(9, pageType());
        return MyBookActivity.mainScreen.systemSetPage;
    }

    private static AlertDialog latestAlert() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void settingsChooseFontAndTurnStyle() throws Exception {
        // Each font file holds 16 zero bytes; only the files' names and folders are checked.
        File sys = tmp.newFolder("fonts"), user = tmp.newFolder("user");
        TestBooks.write(new File(sys, "DroidSans.ttf"), new byte[16]);
        // The system clock font is not a reading font: it stays out of the list.
        TestBooks.write(new File(sys, "AndroidClock.ttf"), new byte[16]);
        File kai = new File(user, "Kai-Regular.ttf");
        TestBooks.write(kai, new byte[16]);
        // Both font folders are set before the settings page is built.
        SystemSetPage.systemFontDir = sys.getPath();
        SystemSetPage.userFontDir = user.getPath();
        SystemSetPage page = openSettings();

        Spinner fonts = (Spinner) page.findViewById(R.id.fontSet_spinner);
        // The list has three entries: the system default, DroidSans listed as sans, and the user's
        // Kai font. Selecting entry 2 stores that file's full path.
        assertEquals(3, fonts.getCount());
        assertEquals(activity.getString(R.string.sys_font), fonts.getItemAtPosition(0));
        assertEquals("sans", fonts.getItemAtPosition(1));
        fonts.setSelection(2);
        AppDriver.idle();
        assertEquals(kai.getPath(), ReaderSettings.customFontPath);

        // Curl chosen here: the next book opens in the curl view.
        page.findViewById(R.id.flip_btn).performClick();
        // pageTurnMode is checked after BACK. Then the opened reader's children are searched for a
        // FlipBookView.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, pageType());
        assertEquals(0, ReaderSettings.pageTurnMode);
        AppDriver.open(TestBooks.txt(tmp.getRoot(), "山中", StandardCharsets.UTF_8, 2, 20));
        assertTrue(AppDriver.runUntil(() -> pageType() == 6, 10000));
        ViewGroup reader = (ViewGroup) BookManager.getInstance().getCurrent().getView();
        boolean curl = false;
        for (int i = 0; i < reader.getChildCount(); i++)
            curl |= reader.getChildAt(i) instanceof FlipBookView;
        assertTrue(curl);
    }

    @Test
    public void settingsEncodingChooserSetsTheLabel() {
        SystemSetPage page = openSettings();
        page.findViewById(R.id.fontCoding).performClick();
        AlertDialog d = latestAlert();
        ListView list = d.getListView();
        // Looks for the row whose texts include GBK:, clicks it, and expects the dialog to close
        // with GBK shown on the button.
        int gbk = -1;
        for (int i = 0; i < list.getCount() && gbk < 0; i++)
            if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains("GBK:"))
                gbk = i;
        list.performItemClick(null, gbk, gbk);
        AppDriver.idle();
        assertFalse(d.isShowing());
        assertEquals("GBK", ((Button) page.findViewById(R.id.fontCoding)).getText().toString());
    }

    @Test
    public void settingsThemesForDayAndNight() {
        SystemSetPage page = openSettings();
        // readBtn shows the day theme grid, with one cell per day theme.
        page.findViewById(R.id.systemset_readBtn).performClick();
        ThemeGridView grid = (ThemeGridView) page.findViewById(R.id.themeGridView);
        List day = ThemeRepository.getInstance().dayThemes;
        assertEquals(day.size(), grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // The stored theme id is the chosen theme's lineSpacing value.
        assertEquals(((ReaderTheme) day.get(1)).lineSpacing, ReaderSettings.dayThemeId);

        // The night mode button switches the grid to the night themes. Choosing one leaves the day
        // id as it was.
        page.findViewById(R.id.nightmode).performClick();
        List night = ThemeRepository.getInstance().nightThemes;
        assertEquals(night.size(), grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals(((ReaderTheme) night.get(2)).lineSpacing, ReaderSettings.nightThemeId);
        assertEquals(ReaderSettings.dayThemeId, ((ReaderTheme) day.get(1)).lineSpacing);
    }
}
