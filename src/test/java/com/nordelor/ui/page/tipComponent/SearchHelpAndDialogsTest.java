/*
 * Drives the shelf app under Robolectric through its search page, the catalogue, bookmark and note
 * tabs, the help page, the encoding chooser, the web-search menu and the note editor, and checks
 * each one through its widgets and static fields. Each test starts the app with start(), or with
 * read() when it needs an open book. Both go through AppDriver, which pumps the looper until a
 * condition holds or a timeout passes. page() reads the type of BookManager's current page, and
 * the tests compare it with the number each screen is expected to show.
 */
package com.nordelor.ui.page.tipComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.readerui.PageListener;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Note;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.bookManager.BookListView;
import com.nordelor.ui.page.dir_bm.BookMarkPage;
import com.nordelor.ui.page.dir_bm.RemarkPage;
import com.nordelor.ui.page.searchbook.Page_Search;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The search page (H9), catalogue, bookmark, note and help pages (H10) and the dialogs (H11). */
@RunWith(RobolectricTestRunner.class)
public class SearchHelpAndDialogsTest {
    /**
     * The app's files directory, shared by all tests; the test books are written here.
     */
    static final File DIR = RuntimeEnvironment.getApplication().getFilesDir();
    MyBookActivity a;

    @Before
    public void reset() {
        AppDriver.resetSingletons();
        // The dialogs live in static fields, so they are cleared before each test; otherwise a
        // dialog left by an earlier test could answer for a new one.
        EncodingDialog.dialog = null;
        SearchMenu.dialog = null;
    }

    void start() {
        a = AppDriver.start().get();
        // The shelf fills in the background, so runUntil polls for up to 5000 ms until at least
        // two books exist, and the assertion fails if they never do.
        assertTrue(AppDriver.runUntil(() -> BookDatabase.getInstance().getAllBooks().size() >= 2, 5000));
        AppDriver.idle();
    }

    /** Opens a TXT book handed over by another app and waits for the reader. */
    File read(String name, Charset cs) throws Exception {
        File f = TestBooks.txt(DIR, name, cs, 3, 20);
        a = AppDriver.open(f).get();
        // Opening is asynchronous: the wait ends only when the current page is of type 6 and the
        // activity has a book view controller. The looper then runs 300 ms more before the test
        // goes on.
        assertTrue(AppDriver.runUntil(() -> page() == 6 && a.bookViewController != null, 8000));
        AppDriver.run(300);
        return f;
    }

    static int page() {
        return BookManager.getInstance().getCurrent().getType();
    }

    static View current() {
        return BookManager.getInstance().getCurrent().getView();
    }

    static String bookPath() {
        // Takes the open book's id from the reader controller, so this only works after a book is
        // open.
        return BookDatabase.getInstance().getBook(ReaderController.getInstance().getBookId()).bookPath;
    }

    // H9
    @Test
    public void searchPageFiltersAsYouTypeAndOpensTheFoundBook() throws Exception {
        start();
        File f = TestBooks.txt(DIR, "搜索之书", StandardCharsets.UTF_8, 2, 10);
        DirBrowser.addBookToShelf(new Book("搜索之书", f.getPath(), 2, 0, null, 0));
        DirBrowser.addBookToShelf(new Book("Alpha", new File(DIR, "Alpha.txt").getPath(), 2, 0, null, 0));
        // A search key press on the activity switches the current page to type 7.
        MyBookActivity.instance.onKeyDown(android.view.KeyEvent.KEYCODE_SEARCH, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_SEARCH));
        AppDriver.idle();
        assertEquals(7, page());
        Page_Search search = MyBookActivity.mainScreen.searchPage;
        BookListView list = search.bookListView;
        // The unfiltered count is kept to check later that clearing the input restores the full
        // list.
        int all = list.getAdapter().getCount();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("A"));

        // The letter strip scrolls the search list to the section of the touched letter.
        View strip = search.findViewById(R.id.pinYinNav);
        // A press and release (actions 0 and 1, down and up) in the strip's horizontal middle at
        // 80% of its height, both with the same timestamp.
        long t = android.os.SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, strip.getWidth() / 2f, strip.getHeight() * 0.8f, 0));
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, strip.getWidth() / 2f, strip.getHeight() * 0.8f, 0));
        AppDriver.idle();
        // The tip view shows the touched letter; the test only pins it to the S-Z range.
        assertTrue(a.tipView.getText().toString().matches("[S-Z]"));
        // bookItems mixes section headers with books. The row reached is taken from the selection,
        // or from the first visible row when nothing is selected (position -1), and it must be the
        // header S.
        assertEquals("S", ((Note) BookListView.bookItems.get(list.getSelectedItemPosition() >= 0
                ? list.getSelectedItemPosition() : list.getFirstVisiblePosition())).text);

        search.searchEdit.setText("搜索");
        AppDriver.idle();
        // Typing filters the list with no extra action, leaving only the one matching book.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("搜索之书"));
        search.findViewById(R.id.clearInput).performClick();
        AppDriver.idle();
        assertEquals("", search.searchEdit.getText().toString());
        assertEquals(all, list.getAdapter().getCount());

        search.searchEdit.setText("搜索");
        AppDriver.idle();
        // Clicking the single remaining row opens that book, and the test checks it by the path
        // stored for the reader's book id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AppDriver.runUntil(() -> page() == 6, 8000));
        assertEquals(f.getPath(), bookPath());
    }

    // H10
    @Test
    public void catalogueBookmarkNoteAndHelpPages() throws Exception {
        start();
        read("目录书", StandardCharsets.UTF_8);
        // Message 34 switches to the page of type 5, which holds the catalogue tabs.
        MyBookActivity.mainScreen.postMessage(34);
        AppDriver.idle();
        assertEquals(5, page());
        ListView catalog = (ListView) current().findViewById(R.id.catalogList);
        // The catalogue fills asynchronously; the test waits until it has at least three entries.
        assertTrue(AppDriver.runUntil(() -> catalog.getAdapter().getCount() >= 3, 5000));
        AppDriver.idle();
        assertTrue(AppDriver.texts(catalog).toString(), AppDriver.texts(catalog).toString().contains("第2章 山中2"));

        // The tabs (a press sets the host's tab) switch to the bookmarks and notes; both are empty.
        ((TabHost) current().findViewById(R.id.tabhost)).setCurrentTab(1);
        AppDriver.idle();
        assertTrue(((TabHost) current().findViewById(R.id.tabhost)).getCurrentView() instanceof BookMarkPage);
        // With no bookmarks saved, the empty-data layout is visible.
        assertEquals(View.VISIBLE, current().findViewById(R.id.null_data_layout).getVisibility());
        ((TabHost) current().findViewById(R.id.tabhost)).setCurrentTab(2);
        AppDriver.idle();
        assertTrue(((TabHost) current().findViewById(R.id.tabhost)).getCurrentView() instanceof RemarkPage);
        ((TabHost) current().findViewById(R.id.tabhost)).setCurrentTab(0);
        AppDriver.idle();

        // A contents entry jumps the reader there.
        ListView contents = (ListView) current().findViewById(R.id.catalogList);
        // Clicks position 2 with a null view; the reader must then report current page 2.
        contents.performItemClick(null, 2, 2);
        assertTrue(AppDriver.runUntil(() -> page() == 6, 5000));
        assertTrue(AppDriver.runUntil(() -> ReaderController.getInstance().getCurrentPage() == 2, 5000));

        // Help (message 49): three buttons switch its three pages.
        MyBookActivity.mainScreen.postMessage(49);
        AppDriver.idle();
        assertEquals(8, page());
        View help = current();
        // Each button shows its own page: right shows about and hides the description, left shows
        // the description, and mid shows the Q&A page.
        help.findViewById(R.id.rightBtn).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.aboutPage).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.descriptionPage).getVisibility());
        help.findViewById(R.id.leftBtn).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.descriptionPage).getVisibility());
        help.findViewById(R.id.midBtn).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.qaPage).getVisibility());
    }

    // H11
    @Test
    public void encodingChooserPreviewsEachCharsetAndRereadsTheBook() throws Exception {
        start();
        // The book is written in GBK, so reading it brings up a progress dialog. The loop looks
        // for one that was shown and has since closed.
        read("编码之书", Charset.forName("GBK"));
        boolean progressShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs())
            progressShown |= d instanceof ProgressTaskDialog && !d.isShowing();
        assertTrue(progressShown); // the loading dialog came and went

        a.onTap(); // the reader's fix-encoding button
        AlertDialog chooser = EncodingDialog.dialog;
        assertTrue(chooser.isShowing());
        // Each row is built with getView so its texts can be read: a charset label such as "GBK:"
        // and then a preview of the file decoded with that charset.
        ListAdapter rows = chooser.getListView().getAdapter();
        int gbk = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, chooser.getListView());
            List<String> t = AppDriver.texts(row);
            if (t.get(0).equals("GBK:")) {
                gbk = i;
                // In the GBK row the preview must begin with the book's title.
                assertTrue(t.toString(), t.get(1).startsWith("编码之书"));
            }
        }
        assertTrue(gbk >= 0);
        // Choosing the row closes the chooser and rereads the book; the controller's getText then
        // reports the chosen charset name.
        shadowOf(chooser).clickOnItem(gbk);
        AppDriver.run(500);
        assertFalse(chooser.isShowing());
        assertEquals("GBK", ReaderController.getInstance().getText());
    }

    @Test
    public void webSearchEscapesTheWordAndTheNoteEditorReportsItsText() {
        start();
        // The word holds a reserved character, a space and a non-ASCII character, so that the
        // escaping can be checked; item 0 starts a view intent.
        new SearchMenu(a, "a&b 书").showSearchDialog();
        shadowOf(SearchMenu.dialog).clickOnItem(0);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Form encoding: & becomes %26, the space becomes +, and 书 becomes its three UTF-8 bytes
        // %E4%B9%A6.
        assertEquals("http://www.google.com/m?q=a%26b+%E4%B9%A6", web.getDataString());
        assertFalse(SearchMenu.dialog.isShowing());

        final List<String> notes = new ArrayList<String>();
        // The listener records each note change as position:text, so the final list shows both the
        // calls made and their arguments.
        PageListener listener = new PageListener() {
            public void onPageChanged(int i, int number) {
            }

            public void onNoteChanged(int pos, String text) {
                notes.add(pos + ":" + text);
            }
        };
        RemarksDialog editor = new RemarksDialog(a);
        editor.showRemarkDialog("旧的", 5, listener);
        editor.input.setText("新的");
        // Cancelling with the negative button must not call the listener, even though the input
        // was edited.
        RemarksDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(notes.isEmpty());
        editor.showRemarkDialog("旧的", 5, listener);
        editor.input.setText("新的");
        // The positive button reports the edited text together with the position passed to
        // showRemarkDialog, here 5.
        RemarksDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("[5:新的]", notes.toString());
    }
}
