/*
 * Drives the online novel store screens against a local novels server that serves a temporary
 * folder of generated books. Setup writes twelve books into one category folder and one into
 * another, starts the server on port 80 and launches the shelf. Each test moves between screens by
 * popping the next intent Robolectric recorded and building that activity itself, then waits on
 * the main looper for background loads to land. The server is stopped after every test, and one
 * test stops it early to force a network failure.
 */
package com.nordelor.ireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.stub.NovelServer;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The online novel store (N1-N4) against the novels server stand-in, which the JVM's hosts file
 * (src/test/resources/hosts) puts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelStoreTest {
    /**
     * JUnit deletes this folder after each test, so every test serves a fresh "novels" tree.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NovelServer server;
    private MyBookActivity shelf;

    @Before
    public void setUp() throws Exception {
        // The title check in the catalogue test expects only the name after the numeric prefix of
        // this folder.
        File wuxia = tmp.newFolder("novels", "4-武侠仙侠");
        // Twelve books give a first page of ten, PAGE_SIZE per the catalogue test, and a second
        // page of two, so load more must reach 12.
        for (int i = 1; i <= 12; i++)
            TestBooks.txt(wuxia, String.format("剑客%02d", i), StandardCharsets.UTF_8, 2, 3);
        // A PNG named after the first book's stem, written beside the texts.
        TestBooks.write(new File(wuxia, "剑客01.png"), TestBooks.png(30, 40, Color.RED));
        TestBooks.txt(tmp.newFolder("novels", "8-都市小说"), "城里人", StandardCharsets.UTF_8, 2, 3);
        // The server listens on port 80 so that the app's fixed store address reaches it.
        server = new NovelServer(new File(tmp.getRoot(), "novels"), 80);
        server.start();
        // AppDriver.start builds MyBookActivity and runs due looper messages once, so the shelf is
        // shown.
        shelf = AppDriver.start().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Robolectric queues started intents; each call pops the oldest, or returns null when none is
     * left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checking the intent and its target class first makes a wrong or missing screen fail with a
     * readable message.
     */
    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        assertNotNull("an activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The list is filled from a background request and shown via the main looper, so this polls
     * for up to 10 s.
     */
    private static ListView loadedList(Activity a) {
        ListView list = a.findViewById(R.id.book_list);
        assertTrue("the list shows", AppDriver.runUntil(() -> list.getVisibility() == View.VISIBLE, 10000));
        return list;
    }

    @Test
    public void catalogueOpensACategoryListThatPagesOnLoadMore() {
        shelf.findViewById(R.id.online_button).performClick();
        MFBookCatalogActivity catalog = launch(MFBookCatalogActivity.class, nextStarted());
        catalog.findViewById(R.id.iv_right_action_bar).performClick();
        assertEquals(MFBookSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        catalog.findViewById(R.id.text_item_wuxia).performClick();
        MFBookListActivity list = launch(MFBookListActivity.class, nextStarted());
        assertEquals("武侠仙侠", ((TextView) list.findViewById(R.id.tv_title_action_bar)).getText().toString());

        ListView view = loadedList(list);
        // The adapter counts one extra row besides the books, so 11 rows minus 1 gives the ten
        // books of page one.
        assertEquals("first page of ten books", NovelServer.PAGE_SIZE, view.getAdapter().getCount() - 1);
        View footer = list.findViewById(R.id.addLayout);
        // The footer click fetches the next page; 10 + 2 remaining books = 12.
        footer.performClick();
        assertTrue("load more adds the second page",
                AppDriver.runUntil(() -> view.getAdapter().getCount() - 1 == 12, 10000));
        // After loading, the footer label returns to its idle text.
        assertEquals("点击加载更多", ((TextView) list.findViewById(R.id.more_textView)).getText().toString());
    }

    @Test
    public void aFailedListOffersRetry() {
        // Stopping the server before the list screen exists makes its first request fail, which
        // should show the retry view and the network toast.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFBookListActivity.class)
                .putExtra("book_type_int_key", MFBook.BOOK_TYPE_DUSHI);
        MFBookListActivity list = Robolectric.buildActivity(MFBookListActivity.class, intent).setup().get();
        View refresh = list.findViewById(R.id.refresh);
        assertTrue("the retry button shows", AppDriver.runUntil(() -> refresh.getVisibility() == View.VISIBLE, 10000));
        assertEquals("网络异常，请检查您的网络连接!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsBooksByKeyword() {
        MFBookSearchActivity search = Robolectric.buildActivity(MFBookSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("城里");
        search.findViewById(R.id.iv_search_ok).performClick();
        ListView view = loadedList(search);
        // Footer rows are subtracted by count here, so only matching books are counted.
        assertEquals(1, view.getAdapter().getCount() - view.getFooterViewsCount());
        // "城里" matches only the one book in the 都市 folder, and the name keeps its .txt extension.
        assertEquals("城里人.txt", ((MFBook) view.getAdapter().getItem(0)).getBookName());

        ((EditText) search.findViewById(R.id.et_search)).setText("没有这本");
        search.findViewById(R.id.iv_search_ok).performClick();
        // A keyword with no match gives a toast only; the spinner must be hidden and the earlier
        // results left visible.
        assertTrue(AppDriver.runUntil(() -> "搜索不到相关书籍!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("the spinner goes", View.GONE, search.findViewById(R.id.pb_loading).getVisibility());
        assertEquals("the earlier list shows again", View.VISIBLE, view.getVisibility());
    }

    @Test
    public void detailDownloadsTheNovelOntoTheShelf() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFBookListActivity.class)
                .putExtra("book_type_int_key", MFBook.BOOK_TYPE_WUXIA);
        MFBookListActivity list = Robolectric.buildActivity(MFBookListActivity.class, intent).setup().get();
        ListView view = loadedList(list);
        // Clicking the first row opens that book's detail screen.
        shadowOf(view).performItemClick(0);
        MFBookDetailActivity detail = launch(MFBookDetailActivity.class, nextStarted());
        Button download = detail.findViewById(R.id.book_download);
        download.performClick();
        // The download runs in a service, which Robolectric only records, so the test builds it
        // and delivers one start command (flags 0, start id 1).
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the download service is started", service);
        Robolectric.buildService(IReaderDownLoadService.class, service).create().startCommand(0, 1);

        assertTrue("the finished download marks the book on the shelf",
                AppDriver.runUntil(() -> "已添加到书架".equals(download.getText().toString()), 10000));
        // The detail's own destination path is checked for a non-empty file and for a shelf entry.
        File file = new File(detail.book.getDstPath(detail));
        assertTrue(file.length() > 0);
        assertTrue("the shelf holds the book", BookDatabase.getInstance().getBookByPath(file.getPath()) != null);
        // Once the book is on the shelf, the same button leads to the shelf activity.
        download.performClick();
        assertEquals(MyBookActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
