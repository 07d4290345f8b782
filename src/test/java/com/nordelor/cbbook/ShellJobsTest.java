/*
 * Exercises the reading app's main activity end to end under Robolectric: each test starts the
 * app, either plainly or by handing it a book file, then drives it with clicks, key events, menu
 * items and lifecycle calls, and checks the shelf database, the type of the current page, static
 * settings and the activities it asks to start. The helpers share two fields, the activity
 * controller and its activity, which start or openTxt must fill before key, ctx or any check on
 * the activity runs. Page types come from BookManager's current holder, shelved books from a
 * linear scan of the database, and started activities from Robolectric's queue of recorded
 * intents.
 */
package com.nordelor.cbbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.readerui.FlipBookView;
import com.nordelor.book.readerui.HandBookView;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.BookstoreHelper;
import com.nordelor.ireader.MFBookCatalogActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.BottomMenuBar;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.ui.page.bookManager.ManageBookList;
import com.nordelor.ui.page.bookManager.Page_bookManager;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.ui.skin.SkinSetPage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The shell's jobs S1-S17: start, shelf, import, skins, the reader host, keys, menus, details. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Set by start or openTxt; pause and resume calls in the tests go through this controller so
     * the activity sees real lifecycle callbacks.
     */
    private ActivityController<MyBookActivity> app;
    private MyBookActivity a;

    /**
     * Runs before every test: the singletons and these static settings would otherwise keep
     * whatever an earlier test in the same run left in them, such as a slide turn mode or a chosen
     * skin.
     */
    @Before
    public void reset() {
        AppDriver.resetSingletons();
        ReaderSettings.pageTurnMode = 0;
        SkinManager.currentSkinId = 0;
    }

    /**
     * Waits up to 5000 ms for the bundled books to land in the database; at least two books is the
     * sign that the first-run import has finished, and the idle afterwards flushes any messages it
     * posted.
     */
    private void start() {
        app = AppDriver.start();
        a = app.get();
        assertTrue(AppDriver.runUntil(() -> BookDatabase.getInstance().getAllBooks().size() >= 2, 5000));
        AppDriver.idle();
    }

    /**
     * Returns -1 when no page holder is current, so a comparison such as page() == 6 simply stays
     * false while the app is still starting instead of throwing.
     */
    private static int page() {
        PageHolder h = BookManager.getInstance().getCurrent();
        return h == null ? -1 : h.getType();
    }

    /**
     * Creates the folder under the app's files directory if needed and returns it either way, so
     * calling dir twice with one name yields the same folder.
     */
    private static File dir(String name) {
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        d.mkdirs();
        return d;
    }

    /**
     * Linear scan by exact path; returns the first match, or null when the book is not on the
     * shelf, which several tests assert after a delete.
     */
    private static Book shelved(String path) {
        for (Object o : BookDatabase.getInstance().getAllBooks())
            if (((Book) o).bookPath.equals(path))
                return (Book) o;
        return null;
    }

    /**
     * Sends a down and then an up event for the same key code, as a real press would, then drains
     * the main looper so whatever the key posted has already run when the caller checks.
     */
    private void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.idle();
    }

    /** The positive button of a dialog; its listener runs through the main looper. */
    private static void press(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Each call takes the next recorded start request off Robolectric's queue, so two calls in a
     * row see two different intents, and it returns null when nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens a TXT book the way another app hands it over, and waits for the reader page. */
    private File openTxt(String name) throws Exception {
        // The book lives under the files directory's books folder; AppDriver.open hands it to the
        // app and replaces both shared fields.
        File book = TestBooks.txt(dir("books"), name, StandardCharsets.UTF_8, 4, 30);
        app = AppDriver.open(book);
        a = app.get();
        // The reader is ready only when page type 6 is current and the view controller exists; the
        // extra 500 ms lets the first page finish laying out before the test reads progress.
        assertTrue(AppDriver.runUntil(() -> page() == 6 && a.bookViewController != null, 8000));
        AppDriver.run(500);
        return book;
    }

    private static String pageText() {
        // Progress stands in for the visible page: two reads are equal only when the reader is at
        // the same position, which is how S10 tells that a key turned the page.
        return String.valueOf(ReaderController.getInstance().getProgress());
    }

    // S1
    @Test
    public void startShowsTheShelfWithTheBundledBooks() {
        // The empty @Before state is what makes this a first run, so start also waits out the
        // bundled-book import.
        start();
        assertEquals(2, page());
        assertEquals(View.VISIBLE, a.titleView.getVisibility());
        assertEquals(2, BookDatabase.getInstance().getAllBooks().size());
        assertNotNull(a.mainScreen.bookcasePage);
        assertTrue(a.mainScreen.bookcasePage.isShown());
    }

    // S2
    @Test
    public void firstRunClearsParsedBooksAndImportsBundledBooksUnderAProgressDialog() throws Exception {
        // A parsed-book file placed before launch; the first run is expected to delete it, which
        // the check near the end waits for.
        File stale = new File(com.nordelor.book.env.ClockUtil.getRootPath() + "/books/old_3/x.dat");
        TestBooks.write(stale, new byte[] {1});
        app = AppDriver.start();
        a = app.get();
        // The import dialog is the first dialog shown, so index 0 of the shown list is taken,
        // before any later dialog can appear.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(a.getString(R.string.importing), shadowOf(progress).getMessage());
        assertTrue(AppDriver.runUntil(() -> !progress.isShowing(), 5000));
        List<String> names = new ArrayList<String>();
        for (Object o : BookDatabase.getInstance().getAllBooks()) {
            names.add(((Book) o).bookName);
            assertTrue(new File(((Book) o).bookPath).length() > 0);
        }
        assertEquals(2, names.size());
        // Bundled books are named without their .txt extension, so no name may contain it.
        assertFalse(names.toString(), names.toString().contains(".txt"));
        assertTrue(AppDriver.runUntil(() -> !stale.exists(), 3000));
        // Recorded, so later starts skip the import.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config_file", 0).getBoolean("is_imported", false));
    }

    // S3
    @Test
    public void aBookFileFromAnotherAppIsShelvedAndOpened() throws Exception {
        // openTxt both shelves and opens the book, so the shelved entry's id must be the one the
        // reader controller now holds.
        File book = openTxt("远方");
        assertNotNull(shelved(book.getPath()));
        assertEquals("远方", shelved(book.getPath()).bookName);
        assertEquals(shelved(book.getPath()).bookId, ReaderController.getInstance().getBookId());
        // Handed over a second time, the book is not shelved twice.
        Robolectric.buildActivity(FileFilterActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(book))).setup();
        // Pause and resume let the shelf activity pick up the file the second handover left for
        // it; the count below must still be exactly one.
        app.pause().resume();
        AppDriver.run(500);
        int n = 0;
        for (Object o : BookDatabase.getInstance().getAllBooks())
            if (((Book) o).bookPath.equals(book.getPath()))
                n++;
        assertEquals(1, n);
    }

    // S4
    @Test
    public void bookstoreDownloadsReachTheShelfOpenAndLeave() throws Exception {
        start();
        File book = TestBooks.txt(dir("download"), "下载", StandardCharsets.UTF_8, 2, 10);
        // Reports a finished download as the store would; the idle that follows lets the shelf
        // insert it before the check.
        BookstoreHelper.getInstance().onFileAdded(book.getPath(), "id", book.length(), "张三");
        AppDriver.idle();
        assertNotNull(shelved(book.getPath()));
        // A store activity with the bookstore page tag must exist when openBook runs, since it
        // hands the book from there back to the shelf activity.
        Robolectric.buildActivity(Bookstore.class, new Intent().putExtra("pagetag", "bookstore")).setup();
        BookstoreHelper.openBook(book.getPath(), a);
        Intent sent = nextStarted();
        assertEquals(MyBookActivity.class.getName(), sent.getComponent().getClassName());
        // The shelf acts on the handed-over book only when it resumes, which is why the controller
        // is cycled before waiting up to 8000 ms for the reader page.
        app.pause().resume();
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
        AppDriver.run(500);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, page());
        // After this call the book must no longer be on the shelf, which the final assertion
        // checks by path.
        BookstoreHelper.openLocalBook(book.getPath());
        assertNull(shelved(book.getPath()));
    }

    // S5
    @Test
    public void dirBrowserEntersFoldersSelectsAndImportsIntoRootOrGroup() throws Exception {
        start();
        File root = dir("import");
        File sub = new File(root, "sub");
        // The sub folder holds one TXT book, one EPUB book and a .doc file, so the listing inside
        // it must show the two books and the parent row but not the .doc.
        TestBooks.txt(sub, "甲", StandardCharsets.UTF_8, 1, 3);
        TestBooks.epub(sub, "乙", "乙书", "李四");
        TestBooks.write(new File(sub, "notes.doc"), new byte[10]);
        // The browser opens on this path, so its first listing is the import root with its parent
        // row and the sub folder.
        ReaderSettings.importPath = root.getPath();
        DirBrowser b = Robolectric.buildActivity(DirBrowser.class).setup().get();
        assertTrue(AppDriver.runUntil(() -> !b.scanning, 3000));
        ListView list = b.getListView();
        assertEquals(" . . ", b.items.get(0).getTitle());
        // The test takes a size of -1 as the mark of a folder row; row 1 must be the sub folder,
        // or subRow becomes -1 and the next assertion fails.
        int subRow = b.items.get(1).getSize() == -1 ? 1 : -1;
        assertEquals(1, subRow);
        click(list, 1);
        assertTrue(AppDriver.runUntil(() -> !b.scanning, 3000));
        assertEquals(3, b.items.size()); // ". ." and the two books, not the .doc
        // Back leaves the folder, then enters it again.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After leaving the folder the listing goes back to two rows, the parent row and the sub
        // folder, and entering again gives three rows.
        assertTrue(AppDriver.runUntil(() -> !b.scanning && b.items.size() == 2, 3000));
        click(list, 1);
        assertTrue(AppDriver.runUntil(() -> !b.scanning && b.items.size() == 3, 3000));
        // A tap on a book enters select mode with it checked; select all takes the other book too.
        click(list, 1);
        // selectMode is static on DirBrowser, so it is read from the class and stays set until
        // cancel clears it.
        assertTrue(DirBrowser.selectMode);
        assertEquals(1, b.adapter.getCheckedPositions().size());
        b.findViewById(R.id.selAll_unselAll_btn).performClick();
        assertEquals(2, b.adapter.getCheckedPositions().size());
        b.findViewById(R.id.cancelImport_btn).performClick();
        assertFalse(DirBrowser.selectMode);
        assertEquals(0, b.adapter.getCheckedPositions().size());
        // Batch import turns select mode back on with nothing checked, and select all then marks
        // both books for the import button.
        b.findViewById(R.id.batchImport_btn).performClick();
        b.findViewById(R.id.selAll_unselAll_btn).performClick();
        // On the grid shelf the books go to the root.
        b.findViewById(R.id.import_btn).performClick();
        assertTrue(AppDriver.runUntil(() -> b.isFinishing(), 5000));
        Book jia = shelved(new File(sub, "甲.txt").getPath());
        assertNotNull(jia);
        // On the grid shelf the TXT book gets bookcase 0; the EPUB book is checked through its
        // groupId, which must be 1.
        assertEquals(0, jia.bookcaseId);
        assertEquals(1, shelved(new File(sub, "乙.epub").getPath()).groupId);
        // On the list shelf inside a group, they go to that group.
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        // A static group id stands for the group currently open on the list shelf; the import
        // below must file the new book under this 5.
        Page_bookManager.currentGroupId = 5;
        TestBooks.txt(new File(root, "more"), "丙", StandardCharsets.UTF_8, 1, 3);
        ReaderSettings.importPath = new File(root, "more").getPath();
        DirBrowser c = Robolectric.buildActivity(DirBrowser.class).setup().get();
        assertTrue(AppDriver.runUntil(() -> !c.scanning, 3000));
        c.findViewById(R.id.batchImport_btn).performClick();
        c.findViewById(R.id.selAll_unselAll_btn).performClick();
        c.findViewById(R.id.import_btn).performClick();
        assertTrue(AppDriver.runUntil(() -> c.isFinishing(), 5000));
        assertEquals(5, shelved(new File(root, "more/丙.txt").getPath()).bookcaseId);
        // Put back because the static field would otherwise carry group 5 into later tests.
        Page_bookManager.currentGroupId = 0;
    }

    /**
     * Builds the row view through the adapter, as the list would, and clicks it with the position
     * used as both position and id; idle lets the click's posted work, such as a folder rescan,
     * start.
     */
    private static void click(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
        AppDriver.idle();
    }

    // S6
    @Test
    public void autoScanFindsTheChosenTypesInAFolderTree() throws Exception {
        start();
        File root = dir("scan");
        File deep = new File(root, "a/b");
        TestBooks.txt(deep, "深", StandardCharsets.UTF_8, 2, 20);
        TestBooks.epub(new File(root, "a"), "浅", "浅书", "王五");
        // One chapter with no lines is too small for the scan, so only the deep TXT book may
        // survive once EPUB is unchecked below.
        TestBooks.txt(root, "小", StandardCharsets.UTF_8, 1, 0); // under 1 KB: skipped
        ReaderSettings.importPath = root.getPath();
        DirBrowser b = Robolectric.buildActivity(DirBrowser.class).setup().get();
        assertTrue(AppDriver.runUntil(() -> !b.scanning, 3000));
        b.findViewById(R.id.autoScan_btn).performClick();
        // The type dialog is the latest alert; unchecking EPUB before pressing OK leaves only TXT
        // among the chosen types.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) types.findViewById(R.id.epubType)).setChecked(false);
        press(types);
        assertTrue(AppDriver.runUntil(() -> !b.scanning, 5000));
        AppDriver.run(300);
        // The scan's result has a single row, the deep TXT book, with no parent row before it, and
        // the browser is left in select mode with that result.
        assertEquals(1, b.items.size());
        assertEquals("深", b.items.get(0).getTitle());
        assertTrue(DirBrowser.selectMode);
    }

    // S7
    @Test
    public void titleButtonsSwitchListAndGridAndManagementMode() {
        start();
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        // The list button sets the static view style to 0 and the grid button sets it back to 1,
        // while the page type stays 2 throughout.
        assertEquals(0, Page_bookcase.viewStyle);
        a.titleView.findViewById(R.id.editB).performClick();
        AppDriver.idle();
        assertTrue(Page_bookManager.editMode);
        // Entering management mode swaps the edit button for the leave button, and the leave
        // button clears the static edit flag again.
        assertEquals(View.VISIBLE, a.titleView.findViewById(R.id.uneditB).getVisibility());
        assertEquals(View.GONE, a.titleView.findViewById(R.id.editB).getVisibility());
        a.titleView.findViewById(R.id.uneditB).performClick();
        AppDriver.idle();
        assertFalse(Page_bookManager.editMode);
        a.titleView.findViewById(R.id.togridB).performClick();
        AppDriver.idle();
        assertEquals(1, Page_bookcase.viewStyle);
        assertEquals(2, page());
    }

    // S8
    @Test
    public void searchButtonOpensTheStoreAndOnlineButtonTheCatalogue() {
        start();
        a.titleView.findViewById(R.id.searchB).performClick();
        Intent store = nextStarted();
        assertEquals(Bookstore.class.getName(), store.getComponent().getClassName());
        // The store is started with the bookstore page tag; the online button's intent is taken
        // next from the same queue.
        assertEquals("bookstore", store.getStringExtra("pagetag"));
        a.findViewById(R.id.online_button).performClick();
        assertEquals(MFBookCatalogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // S9
    @Test
    public void skinIsSwitchedAndFallsBackWhenItsPackageIsGone() {
        // A fake skin package is installed before start so the skin page lists it next to the
        // built-in skin, which is why the grid has two entries.
        PackageInfo skin = new PackageInfo();
        skin.packageName = "com.jb.gobook.skin.apk3";
        skin.versionName = "1.0";
        skin.applicationInfo = new ApplicationInfo();
        skin.applicationInfo.packageName = skin.packageName;
        skin.applicationInfo.nonLocalizedLabel = "蓝色";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
        start();
        // Message 51 opens the page the test expects to have type 16 and to hold the skin grid.
        a.mainScreen.postMessage(51);
        AppDriver.idle();
        assertEquals(16, page());
        SkinSetPage grid = (SkinSetPage) a.findViewById(R.id.skinSetPage);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Choosing row 1 selects skin id 3, and Back returns to the shelf.
        assertEquals(3, SkinManager.currentSkinId);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, page());
        // Once the package is gone, the next resume must drop back to skin 0 while staying on the
        // shelf.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(skin.packageName);
        app.pause().resume();
        AppDriver.idle();
        assertEquals(0, SkinManager.currentSkinId);
        assertEquals(2, page());
    }

    // S10
    @Test
    public void readerPageHasTheChosenTurnStyleAnAdBannerAndPagesWithKeys() throws Exception {
        openTxt("翻页");
        // The reader page's root is a frame whose first child is the book view of the current turn
        // style; with the default mode 0 from @Before that is a FlipBookView.
        FrameLayout frame = (FrameLayout) BookManager.getInstance().getCurrent().getView();
        assertTrue(frame.getChildAt(0) instanceof FlipBookView);
        // The banner is looked up by view id 255 inside the reader frame; its first child must be
        // the ad view and it must sit at the bottom.
        View ad = frame.findViewById(255);
        assertTrue(((ViewGroup) ad).getChildAt(0) instanceof com.baidu.mobads.AdView);
        assertEquals(android.view.Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        String first = pageText();
        // Volume down and DPAD down move forward, DPAD up and volume up move back; each 1500 ms
        // run gives the turn time to finish before progress is read.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        AppDriver.run(1500);
        String second = pageText();
        assertFalse(first.equals(second));
        key(KeyEvent.KEYCODE_DPAD_UP);
        AppDriver.run(1500);
        assertEquals(first, pageText());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        AppDriver.run(1500);
        assertEquals(second, pageText());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        AppDriver.run(1500);
        assertEquals(first, pageText());
        // The slide style gets its own view, again with the banner.
        ReaderSettings.pageTurnMode = 2;
        a.mainScreen.postMessage(37);
        AppDriver.idle();
        frame = (FrameLayout) BookManager.getInstance().getCurrent().getView();
        assertTrue(frame.getChildAt(0) instanceof HandBookView);
        assertNotNull(frame.findViewById(255));
        assertTrue(a.bookViewController instanceof HandBookView);
    }

    // S11
    @Test
    public void menuKeyOpensTheMenusAndBackWalksDownToTheExitConfirmation() throws Exception {
        openTxt("返回");
        // The first MENU opens the reading menu; Back closes it while leaving the reader page
        // current, and a second Back returns to the shelf.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(ReadingMenu.getInstance().isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(ReadingMenu.getInstance().isShowing());
        assertEquals(6, page());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, page());
        // On the shelf MENU opens the bottom bar instead; Back closes that bar, and only the next
        // Back brings the exit dialog, whose OK finishes the activity.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(BottomMenuBar.getInstance(a).isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(BottomMenuBar.getInstance(a).isShowing());
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        press(exit);
        assertTrue(a.isFinishing());
    }

    // S12
    @Test
    public void optionsMenuOffersMoreAppsDisclaimerFeedbackAndExit() {
        start();
        // On the shelf the MENU key opens the shelf bar and is left to the window, which opens
        // this menu (the theme has no action bar); on the reading page it is not offered.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(BottomMenuBar.getInstance(a).isShowing());
        assertTrue(MyBookActivity.menuVisible);
        // Each menu item is clicked through Robolectric; the get-more item must start a VIEW
        // intent, and the feedback item only needs to start something.
        shadowOf(a).clickMenuItem(R.id.menu_get_more);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        shadowOf(a).clickMenuItem(R.id.menu_mianze);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(a).clickMenuItem(R.id.menu_feedback);
        Intent mail = nextStarted();
        assertNotNull(mail);
        // The exit item is checked last because it finishes the activity.
        shadowOf(a).clickMenuItem(R.id.menu_exsit);
        assertTrue(a.isFinishing());
    }

    // S13
    @Test
    public void brightnessAndScreenTimeoutApplyWhileReadingAndAreRestoredOnPause() throws Exception {
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // System values set before the reader opens; the shell must restore the 15000 ms timeout
        // when the activity pauses.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        openTxt("亮度");
        // These statics are read on resume, which is why the controller is paused and resumed
        // after setting them.
        ReaderSettings.useSystemBrightness = 0;
        ReaderSettings.nightMode = 0;
        ReaderSettings.dayBrightness = 51;
        ReaderSettings.screenOffMode = 1;
        app.pause();
        app.resume();
        // A day brightness of 51 on a 0 to 255 scale becomes the window value 51/255, about 0.2;
        // with system brightness chosen, the window follows the system's 200 instead, about 0.784.
        assertEquals(51 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
        // With screen-off mode 1 the timeout is 180000 ms while reading; pausing puts back the
        // 15000 ms that was there before.
        assertEquals(180000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
        app.pause();
        assertEquals(15000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
        ReaderSettings.useSystemBrightness = 1;
        app.resume();
        assertEquals(200 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
        int w = DisplayConfig.screenWidth, h = DisplayConfig.screenHeight;
        // In landscape the stored width and height swap, with the status bar height moved from one
        // to the other: a 480 by 800 screen and a 25 px bar, say, give a width of 825 and a height
        // of 455.
        a.switchOrientation(0, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(h + MyBookActivity.statusBarHeight, DisplayConfig.screenWidth);
        assertEquals(w - MyBookActivity.statusBarHeight, DisplayConfig.screenHeight);
    }

    /**
     * onContextItemSelected reads the row from the item's menu info, so the anonymous RoboMenuItem
     * returns an AdapterContextMenuInfo holding pos as both position and id; the view inside it is
     * null.
     */
    private void ctx(int id, int pos) {
        a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
            }
        });
        AppDriver.idle();
    }

    /**
     * Scans the list shelf's static items and skips entries that are not books; a null path
     * returns the first book row, and -1 means no match.
     */
    private int bookRow(String path) {
        for (int i = 0; i < ManageBookList.allItems.size(); i++) {
            Object o = ManageBookList.allItems.get(i);
            if (o instanceof Book && (path == null || ((Book) o).bookPath.equals(path)))
                return i;
        }
        return -1;
    }

    // S14
    @Test
    public void contextMenusOpenDeleteWithFileCoverDetailsAndClearAll() throws Exception {
        start();
        File book = TestBooks.txt(dir("ctx"), "上下文", StandardCharsets.UTF_8, 2, 10);
        // Added straight to the shelf rather than through the browser, so the test controls the
        // name and path the context menu will show.
        DirBrowser.addBookToShelf(new Book("上下文", book.getPath(), 2, 0, null, 0));
        AppDriver.idle();
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        ManageBookList list = a.mainScreen.bookcasePage.styleGroup.bookManager.manageBookList;
        int row = bookRow(book.getPath());
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // Building the menu for the book's row must give the book's name as header and eight
        // items.
        a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
        assertEquals("上下文", String.valueOf(menu.getHeaderTitle()));
        assertEquals(8, menu.size());
        // Own cover, then the stock cover again; then details.
        ctx(8, row);
        // Item 8 leaves the book with chapterCount -1 and item 7 gives it a count of zero or more,
        // so chapterCount is how the test tells the two cover actions apart.
        assertEquals(-1, shelved(book.getPath()).chapterCount);
        ctx(7, row);
        assertTrue(shelved(book.getPath()).chapterCount >= 0);
        ctx(9, row);
        assertEquals(MenuBookInfo.class.getName(), nextStarted().getComponent().getClassName());
        // Open.
        ctx(android.view.Menu.FIRST, row);
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
        AppDriver.run(500);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, page());
        // Delete with its file.
        row = bookRow(book.getPath());
        ctx(2, row);
        AlertDialog del = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(del).getView()).performClick();
        press(del);
        AppDriver.idle();
        assertNull(shelved(book.getPath()));
        assertFalse(book.exists());
        // Clear all.
        ctx(4, bookRow(null));
        press(ShadowAlertDialog.getLatestAlertDialog());
        AppDriver.idle();
        assertEquals(0, BookDatabase.getInstance().getAllBooks().size());
    }

    // S14
    @Test
    public void contextMenusDeleteAGroupAndClearTheBookmarks() throws Exception {
        start();
        File book = TestBooks.txt(dir("books"), "书签", StandardCharsets.UTF_8, 4, 30);
        DirBrowser.addBookToShelf(new Book("书签", book.getPath(), 2, 0, null, 0));
        AppDriver.idle();
        Book b = shelved(book.getPath());
        // A single bookmark is stored for the new book so hasBookmarks is true once it is opened.
        BookDatabase.getInstance().addBookmark(b.bookId, "第一章", 0, 0, 0.1f, 0);
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        com.nordelor.ui.page.bookManager.GroupListView groups = a.mainScreen.bookcasePage.styleGroup.bookManager.groupListView;
        groups.addGroup("武侠");
        // The test expects the new group one entry before the end of the list, which the header
        // title check confirms before item 16 is sent.
        int g = groups.groups.size() - 2;
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, groups, new AdapterView.AdapterContextMenuInfo(groups, g, g));
        assertEquals("武侠", String.valueOf(menu.getHeaderTitle()));
        ctx(16, g);
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(groups.groups.toString().contains("武侠"));
        // After deleting the only added group, getBookcases must return null rather than an empty
        // result.
        assertNull(BookDatabase.getInstance().getBookcases()); // none left
        // Bookmarks: the book is opened and its bookmarks cleared from the list's menu. (The
        // controller keeps the last book's bookmarks by id, and ids start again in each test.)
        java.lang.reflect.Field kept = ReaderController.class.getDeclaredField("bookmarks");
        kept.setAccessible(true);
        kept.set(ReaderController.getInstance(), null);
        // Opened through the controller with zero for the remaining arguments; the wait then needs
        // the reader page to be current before the bookmark check.
        ReaderController.getInstance().openBook(b.bookId, b.bookPath, b.groupId, 0, 0, 0);
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
        AppDriver.run(500);
        assertTrue(ReaderController.getInstance().hasBookmarks());
        // Item 6 clears the bookmarks both in the controller and in the database, which the last
        // two assertions check in turn.
        ctx(6, 0);
        assertFalse(ReaderController.getInstance().hasBookmarks());
        assertEquals(0, BookDatabase.getInstance().getBookWithBookmarks(b.bookId).items.size());
    }

    // S15
    @Test
    public void bookDetailsPopupShowsTheBookAndClosesOnTouch() throws Exception {
        start();
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        int row = bookRow(null);
        Book b = (Book) ManageBookList.allItems.get(row);
        // Showing the details must start the MenuBookInfo activity, which is then built from that
        // very intent so it shows this book's name and path.
        a.mainScreen.bookcasePage.showBookInfo(row);
        Intent info = nextStarted();
        MenuBookInfo popup = Robolectric.buildActivity(MenuBookInfo.class, info).setup().get();
        String texts = AppDriver.texts(popup.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains(b.bookName));
        assertTrue(texts, texts.contains(b.bookPath));
        // A single touch down anywhere inside the popup is enough to finish it.
        popup.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(popup.isFinishing());
    }

    // S16
    @Test
    public void letterJumpShowsTheCentredTipThatHidesItself() {
        start();
        a.titleView.findViewById(R.id.tolistB).performClick();
        AppDriver.idle();
        // With letters counted from A at 0, index 18 is S, the text the tip must show.
        a.mainScreen.bookcasePage.scrollToLetterAt(18);
        assertEquals(View.VISIBLE, a.tipView.getVisibility());
        assertEquals("S", a.tipView.getText().toString());
        assertNotNull(a.tipView.getParent()); // in its own centred window
        // After 800 ms the tip must have hidden itself, and jumping to the same letter must show
        // it again.
        AppDriver.run(800);
        assertEquals(View.INVISIBLE, a.tipView.getVisibility());
        // The same letter again shows the tip again.
        a.mainScreen.bookcasePage.scrollToLetterAt(18);
        assertEquals(View.VISIBLE, a.tipView.getVisibility());
    }

    // S17
    @Test
    public void oldDatabaseIsUpgradedAndACustomFontIsLoaded() throws Exception {
        start();
        com.nordelor.bookdb.DatabaseHelper db = BookDatabase.getDbHelper();
        String path = BookDatabase.dbPath;
        // Replaces the books table with a reduced schema and one row in bookcase 7, and marks the
        // database as an older version through settings key 5.
        db.execute(path, "DROP TABLE IF EXISTS books");
        db.execute(path, "CREATE TABLE books (id INTEGER PRIMARY KEY, name TEXT, bc_id INT)");
        db.execute(path, "INSERT INTO books (name, bc_id) VALUES ('旧', 7)");
        db.execute(path, "UPDATE settings SET value='1.10' WHERE key=5");
        // Dropping the cached instance makes the next getInstance reopen the database, which is
        // where the upgrade must run.
        BookDatabase.instance = null;
        BookDatabase.getInstance();
        android.database.sqlite.SQLiteDatabase sql = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, 0);
        android.database.Cursor c = sql.rawQuery("SELECT bc_id, exist_bm, zoom FROM books", null);
        assertTrue(c.moveToFirst());
        // After the upgrade the old row's bc_id must be 0 instead of 7, and the new exist_bm and
        // zoom columns must hold 0 and 1.0.
        assertEquals(0, c.getInt(0));
        assertEquals(0, c.getInt(1));
        assertEquals(1.0, c.getDouble(2), 0.001);
        c.close();
        sql.close();
        android.graphics.Typeface before = com.nordelor.ui.menu.themeSet.ThemeRepository.getInstance().typeface;
        File font = new File(dir("fonts"), "楷体.ttf");
        // Sixty-four zero bytes are enough for the test: it only checks that the path is stored
        // and that the theme's typeface object is replaced.
        TestBooks.write(font, new byte[64]);
        a.setCustomFont(font.getPath());
        assertEquals(font.getPath(), ReaderSettings.customFontPath);
        assertFalse(before == com.nordelor.ui.menu.themeSet.ThemeRepository.getInstance().typeface);
        // An empty path resets the stored custom font path to empty.
        a.setCustomFont("");
        assertEquals("", ReaderSettings.customFontPath);
    }

    @Test
    public void unsupportedFilesAreNotForwardedAndAVanishedImportFolderListsItsParent() throws Exception {
        File doc = new File(dir("other"), "a.doc");
        TestBooks.write(doc, new byte[2000]);
        // The .doc is handed over before the app runs; it must start nothing and leave no pending
        // path for the shelf.
        Robolectric.buildActivity(FileFilterActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(doc))).setup();
        assertNull(nextStarted());
        assertNull(MyBookActivity.pendingFilePath);
        start();
        // An unsupported download handed to the running app closes it instead of shelving it.
        MyBookActivity.pendingFilePath = doc.getPath();
        app.pause().resume();
        assertTrue(a.isFinishing());
        assertNull(shelved(doc.getPath()));
        // The import folder does not exist, so the browser must fall back to its parent, show that
        // path with a leading space, and list only the parent row.
        ReaderSettings.importPath = new File(dir("other"), "gone").getPath();
        DirBrowser b = Robolectric.buildActivity(DirBrowser.class).setup().get();
        assertTrue(AppDriver.runUntil(() -> !b.scanning, 3000));
        assertEquals(dir("other").getPath(), b.currentPath);
        assertEquals(" " + dir("other").getPath(), b.pathText.getText().toString());
        assertEquals(1, b.items.size()); // ". ." only: a.doc is no book
    }
}
