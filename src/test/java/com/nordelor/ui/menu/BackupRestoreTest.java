/*
 * Drives backup and restore through the settings page's buttons in one Robolectric test. It first
 * checks the toast each button shows with no memory card and with no backup yet. It then makes a
 * backup, adds a group, and restores to see the group gone. Storage state is switched with
 * ShadowEnvironment between steps. Each confirmation goes through confirm, which presses the
 * positive button of the latest dialog and idles the main looper.
 */
package com.nordelor.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BackupManager;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.ui.page.BookManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Back up and restore from the settings page (its own JVM: BackupManager keeps the first paths it sees). */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * getBookcases can return null, which yields an empty list here.
     */
    private static List<String> groupNames() {
        List<String> names = new ArrayList<String>();
        List all = BookDatabase.getInstance().getBookcases();
        if (all != null)
            for (Object g : all)
                names.add(((Bookmark) g).name);
        return names;
    }

    /**
     * Presses OK on the dialog the last click opened, then runs queued work, so the backup or
     * restore has finished before the next check.
     */
    private static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void backUpThenRestoreTheLibrary() {
        // Storage starts out removed, so the first backup press reaches the no-card case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppDriver.start();
        // The first run imports the bundled books in the background; the backup comes after.
        assertTrue(AppDriver.runUntil(() -> BookDatabase.getInstance().getAllBooks().size() >= 2, 10000));
        // Message 50 brings up page type 9, the settings page held in systemSetPage.
        MyBookActivity.mainScreen.postMessage(50);
        AppDriver.idle();
        assertEquals(9, BookManager.getInstance().getCurrent().getType());
        android.view.View page = MyBookActivity.mainScreen.systemSetPage;
        // Without a memory card, and with no backup yet, each button only says so.
        page.findViewById(R.id.backup).performClick();
        assertEquals(page.getContext().getString(R.string.backup_no_memorycard), ShadowToast.getTextOfLatestToast());
        // From here storage is mounted, so the recover press can only report that no backup
        // exists. This check has to come before the backup below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page.findViewById(R.id.recover).performClick();
        assertEquals(page.getContext().getString(R.string.backup_file_not_exist), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.backup).performClick();
        confirm();
        // The confirmed backup leaves exactly one file in the backup folder.
        File[] backups = new File(BackupManager.backupDir).listFiles();
        assertEquals(1, backups.length);

        // The group is added after the backup, so restoring the saved state removes it.
        BookDatabase.getInstance().addBookcase(new Bookmark((byte) 1, "临时"));
        assertTrue(groupNames().contains("临时"));
        page.findViewById(R.id.recover).performClick();
        confirm();
        assertFalse(groupNames().contains("临时"));
    }
}
