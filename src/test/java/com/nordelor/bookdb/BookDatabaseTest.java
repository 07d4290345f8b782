/*
 * Robolectric tests of BookDatabase as the app uses it through app start, activity pause, the
 * settings page and direct calls. They cover settings written at first start and reloaded later,
 * shelf rows and related tables read by a new instance, backup and restore with a corrupt file
 * refused, and the upgrade of an old settings table. Clearing the static instance, both in fresh
 * and inside tests, makes the next getInstance build a new object. setDistinctSettings,
 * clearSettings, distinctSettings and DISTINCT form a round trip: recognisable values are set,
 * wiped and compared after reloading as one comma-joined string.
 */
package com.nordelor.bookdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.skin.SkinManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The database as the app opens it: settings, shelf rows, backup and restore, upgrade of old settings. */
@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {

    @Before
    public void fresh() {
        // Makes each test's first getInstance build a new database object.
        BookDatabase.instance = null;
    }

    private static Map settings() {
        return BookDatabase.getInstance().getSettings();
    }

    private static Book shelve(String name) throws Exception {
        // A one-chapter UTF-8 book in the files dir, named after the argument with a .txt suffix.
        File f = TestBooks.txt(RuntimeEnvironment.getApplication().getFilesDir(), name + ".txt", StandardCharsets.UTF_8, 1, 2);
        List<Book> l = new ArrayList<Book>();
        Book b = new Book(name, f.getPath(), 1, 0, null, 0);
        b.remark = "A";
        l.add(b);
        BookDatabase.getInstance().insertBooks(l);
        // Read back by path so the caller gets the row as stored, including the id the database
        // gave it.
        return BookDatabase.getInstance().getBookByPath(f.getPath());
    }

    private static void setDistinctSettings() {
        ReaderSettings.fontSize = 29;
        ReaderSettings.screenTimeout = 61000;
        ReaderSettings.nightScreenTimeout = 62000;
        ReaderSettings.pageTurnMode = 2;
        ReaderSettings.pageAnimation = 3;
        ReaderSettings.useSystemBrightness = 1;
        ReaderSettings.customFontPath = "/fonts/k.ttf";
    }

    /** Values that setDistinctSettings gave, read back from ReaderSettings. */
    private static String distinctSettings() {
        return ReaderSettings.fontSize + "," + ReaderSettings.screenTimeout + ","
                + ReaderSettings.nightScreenTimeout + "," + ReaderSettings.pageTurnMode + ","
                + ReaderSettings.pageAnimation + "," + ReaderSettings.useSystemBrightness + ","
                + ReaderSettings.customFontPath;
    }

    /**
     * The values from setDistinctSettings, in the order distinctSettings joins them.
     */
    private static final String DISTINCT = "29,61000,62000,2,3,1,/fonts/k.ttf";

    private static void clearSettings() {
        ReaderSettings.fontSize = ReaderSettings.screenTimeout = 0;
        ReaderSettings.nightScreenTimeout = ReaderSettings.pageTurnMode = ReaderSettings.pageAnimation = 0;
        ReaderSettings.useSystemBrightness = 0;
        ReaderSettings.customFontPath = "";
    }

    @Test
    public void firstStartWritesDefaultsAndTheNextStartLoadsWhatPauseSaved() {
        // Captured before start so it can be compared with the row the first start writes.
        int defaultSize = ReaderSettings.fontSize;
        ActivityController<MyBookActivity> c = AppDriver.start();
        assertTrue(new File(BookDatabase.dbPath).isFile());
        // Settings key 1 holds the font size, key 4 the screen timeout and key 5 the data version.
        assertEquals(String.valueOf(defaultSize), settings().get(1));
        assertEquals("1.4", settings().get(5));
        assertEquals(String.valueOf(ReaderSettings.screenTimeout), settings().get(4));

        setDistinctSettings();
        // Pausing saves the distinct values; after the wipe and a new instance, the next start
        // must load them back.
        c.pause().stop().destroy();
        clearSettings();
        BookDatabase.instance = null;
        AppDriver.start();
        assertEquals(DISTINCT, distinctSettings());
    }

    @Test
    public void shelfGroupsBookmarksNotesAndStoresOutliveAReopen() throws Exception {
        AppDriver.start();
        Book book = shelve("persist");
        int group = BookDatabase.getInstance().addBookcase(new Bookmark((byte) 1, "收藏"));
        ArrayList<Book> moved = new ArrayList<Book>();
        book.bookcaseId = group;
        moved.add(book);
        BookDatabase.getInstance().updateBookcaseIds(moved);
        BookDatabase.getInstance().addBookmark(book.bookId, "it's a mark", 3, 40, 0.25f, 1);
        BookDatabase.getInstance().addLabel(7, book.bookId, "noted", 1, 2, 5, 0.5f, 0, 0, 9, 0xff00ff00, "remark");
        BookDatabase.getInstance().addBookstoreItem(new Settings2("书城", "http://127.0.0.1/opds", "info", (byte) 2));
        BookDatabase.getInstance().updateReadingPosition(book.bookId, "text", 3, 40, 0.25f, 1);

        // A new instance reads everything back from the database file rather than from objects
        // held in memory.
        BookDatabase.instance = null;
        BookDatabase db = BookDatabase.getInstance();
        Book again = db.getBookByPath(book.bookPath);
        assertEquals(group, again.bookcaseId);
        assertEquals(3, again.lastChapter);
        assertEquals(1f, again.scale, 0f); // a new book opens unzoomed
        for (Object o : db.getAllBooks())
            if (((Book) o).bookId == book.bookId)
                assertEquals(((Book) o).chapterCount, again.chapterCount); // default cover index
        assertEquals("收藏", ((Bookmark) db.getBookcases().get(0)).name);
        TextItem mark = (TextItem) db.getBookWithBookmarks(book.bookId).items.get(0);
        assertEquals("it's a mark", mark.name);
        ContentItem note = (ContentItem) db.getBookWithLabels(book.bookId).items.get(0);
        assertEquals("remark", note.extra);
        // The bookstore URL is stored in the Settings2 field that reads back as author.
        assertEquals("http://127.0.0.1/opds", ((Settings2) db.getBookstores().get(0)).author);

        // deleting the book takes its bookmarks and notes with it (triggers)
        db.deleteBook(book.bookId);
        assertEquals(0, count("bookmarks", book.bookId) + count("labels", book.bookId));
    }

    private static int count(String table, int bookId) {
        // Opens the database file through the helper, counts rows for the book, and closes the
        // cursor before releasing the helper.
        android.database.Cursor c = BookDatabase.getDbHelper().open(BookDatabase.dbPath)
                .rawQuery("SELECT count(*) FROM " + table + " WHERE bk_id = " + bookId, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        BookDatabase.getDbHelper().release();
        return n;
    }

    private static void click(int id) {
        MyBookActivity.mainScreen.postMessage(50); // system settings page
        AppDriver.idle();
        MyBookActivity.getInstance().findViewById(id).performClick();
        AppDriver.idle();
    }

    private static void confirmLatestDialog() {
        // Confirms the most recent alert dialog by clicking its positive button.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void settingsPageBacksUpAndRestoresAndRefusesACorruptFile() throws Exception {
        // Storage is marked as mounted before start, ahead of the backup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.start();
        Book book = shelve("kept");
        setDistinctSettings();
        BookDatabase.getInstance().saveAllSettings();
        click(R.id.backup);
        confirmLatestDialog();
        // A backup must create exactly one file in backupDir and show the success toast.
        File[] backups = new File(BackupManager.backupDir).listFiles();
        assertEquals(1, backups.length);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.backup_success),
                ShadowToast.getTextOfLatestToast());

        int shelved = BookDatabase.getInstance().getAllBooks().size();
        // All books and settings are wiped so that the restore must bring back the shelf count,
        // the book row and every distinct value.
        BookDatabase.getInstance().deleteAllBooks();
        clearSettings();
        click(R.id.recover);
        confirmLatestDialog();
        assertEquals(shelved, BookDatabase.getInstance().getAllBooks().size());
        assertNotNull(BookDatabase.getInstance().getBookByPath(book.bookPath));
        // every setting comes back under the key it was saved with
        assertEquals(DISTINCT, distinctSettings());

        // A non-database file with a backup-style name.
        File bad = new File(BackupManager.backupDir, "backup20000101000000.db");
        TestBooks.write(bad, "not a database".getBytes("UTF-8"));
        // The real backup is removed so the restore can only find the corrupt one, which must give
        // the failure toast and leave the shelf unchanged.
        backups[0].delete();
        click(R.id.recover);
        confirmLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.backup_restore_fail),
                ShadowToast.getTextOfLatestToast());
        assertEquals(shelved, BookDatabase.getInstance().getAllBooks().size());
    }

    @Test
    public void upgradeFromAnOldDatabaseStoresEachSettingUnderTheKeyItIsReadFrom() {
        ActivityController<MyBookActivity> c = AppDriver.start();
        BookDatabase.getDbHelper().execute(BookDatabase.dbPath,
                "DELETE FROM settings WHERE key = 9 OR key >= 16");
        BookDatabase.getDbHelper().execute(BookDatabase.dbPath, "UPDATE settings SET value = '1.01' WHERE key = 5");
        setDistinctSettings();
        BookDatabase.instance = null;
        BookDatabase.getInstance(); // finds 1.01 and upgrades
        Map s = settings();
        assertEquals("2", s.get(16)); // pageTurnMode
        assertEquals("62000", s.get(17)); // nightScreenTimeout
        assertEquals(String.valueOf(ReaderSettings.dayThemeId), s.get(18));
        assertEquals(String.valueOf(ReaderSettings.nightThemeId), s.get(19));
        assertEquals("3", s.get(21)); // pageAnimation
        assertEquals("1", s.get(22)); // useSystemBrightness
        assertEquals(String.valueOf(SkinManager.currentSkinId), s.get(23));
        assertEquals("/fonts/k.ttf", s.get(24)); // customFontPath

        // The version check passes once pause has saved 1.4.
        c.pause(); // saves, which marks the data as 1.4: no second upgrade
        assertEquals("1.4", settings().get(5));
    }
}
