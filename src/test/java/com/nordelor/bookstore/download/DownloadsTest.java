/*
 * Drives downloads from the bookstore UI against two servers: an OpdsServer over a temporary
 * folder for a whole epub, and an in-process HttpServer whose serve handler lists four entries and
 * answers their files. Tests flip the volatile flags broken, hold and ignoreRange while handler
 * threads read them, and the ranges list records the Range headers the handler receives. Each test
 * starts a file through download(), then watches the file saved() names on external storage, the
 * DownloadManager records and the rows of the downloads tabs. tearDown releases any held response
 * and waits for download threads before the next test starts.
 */
package com.nordelor.bookstore.download;

import static com.nordelor.bookstore.ui.StoreDriver.addCatalog;
import static com.nordelor.bookstore.ui.StoreDriver.indexOf;
import static com.nordelor.bookstore.ui.StoreDriver.tap;
import static com.nordelor.bookstore.ui.StoreDriver.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.ui.StoreDriver;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.stub.OpdsServer;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Downloads from the OPDS store (O4, O6): the OPDS server stand-in for a whole book, and a small
 * catalog served here whose files come slowly with byte ranges, without a length, or failing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 200 KiB, that is 204800 bytes or 50 writes of 4096; setUp fills it so tests can compare
     * saved files with assertArrayEquals.
     */
    private final byte[] body = new byte[200 * 1024];
    /**
     * Handler threads write to it while the test thread reads it, hence a concurrent list; every
     * request reaching the range branch adds its Range header.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /**
     * While true, /Broken.epub answers 500 with no body; the failure test clears it so a retry
     * reaches the range branch.
     */
    private volatile boolean broken = true;
    /**
     * While true, a response that starts at byte 0 stalls at HELD; tests clear it to release the
     * download, and tearDown clears it so no handler thread stays asleep.
     */
    private volatile boolean hold = true;
    /**
     * When set, the range branch ignores Range and answers 200 with the whole body and no
     * Content-Range.
     */
    private volatile boolean ignoreRange;
    private HttpServer files;
    private MyBookActivity shelf;
    private Bookstore store;

    @Before
    public void setUp() throws Exception {
        // The i/977 term stops the pattern repeating: 4096*31 is a multiple of 256, so i*31 alone
        // would give equal bytes at positions one 4096-byte chunk apart, and a chunk written at
        // the wrong offset could still pass assertArrayEquals.
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) (i * 31 + i / 977);
        // Port 0 lets the system pick a free loopback port; filesUrl reads it back from
        // getAddress().
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so a response stalled at HELD does
        // not block the feed or a later range request.
        files.setExecutor(Executors.newCachedThreadPool());
        files.createContext("/", this::serve);
        files.start();
        StoreDriver.online();
        shelf = AppDriver.start().get();
        // Runs before StoreDriver.open, so the home page the store builds holds no catalogs of
        // type 2, such as those an earlier test added.
        BookDatabase.getInstance().deleteBookstoreByType((byte) 2);
        store = StoreDriver.open(shelf);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Released first: a handler sleeping at HELD would keep a download thread waiting, and the
        // join below would run out its 10 seconds.
        hold = false;
        // A download still running would add its book and refresh the shelf in the next test.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof DownloadTask)
                t.join(10000);
        AppDriver.idle();
        store.finish();
        // Stopped last, after the download threads have ended; a delay of 0 closes it at once.
        files.stop(0);
    }

    /** Bytes of a download from the start that come before the server holds (while hold is set). */
    private static final int HELD = 48 * 1024;

    /**
     * /opds lists Slow, Broken, Chunked and an untitled entry whose link (/get?id=5) has no dot;
     * all but Chunked come with byte ranges (Broken once mended).
     */
    private void serve(HttpExchange ex) throws IOException {
        // getPath drops the query, so /get?id=5 arrives as /get and falls through to the range
        // branch.
        String path = ex.getRequestURI().getPath();
        if (path.equals("/opds")) {
            // The entry links are host-relative, so the app resolves them against the /opds URL it
            // fetched.
            StringBuilder feed = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>f</id><title>Files</title>"
                    + "<link rel=\"self\" href=\"/opds\" type=\"application/atom+xml\"/>");
            for (String name : new String[] {"Slow", "Broken", "Chunked"})
                feed.append("<entry><title>").append(name).append("</title><id>").append(name).append("</id>")
                        .append("<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/")
                        .append(name).append(".epub\"/></entry>");
            // An empty title and an href without a dot give the app no file name to take; the
            // matching test expects a UUID-shaped .epub name.
            feed.append("<entry><title></title><id>Nameless</id><link rel=\"http://opds-spec.org/acquisition\""
                    + " type=\"application/epub+zip\" href=\"/get?id=5\"/></entry>");
            byte[] xml = feed.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/atom+xml;charset=utf-8");
            // A fixed length that matches the bytes written right after it.
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
        } else if (path.equals("/Chunked.epub")) {
            // Length 0 makes HttpServer use chunked encoding, so the response has no
            // Content-Length; the whole body then goes out in one write.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(body);
        } else if (path.equals("/Broken.epub") && broken) {
            // Length -1 means no body, so the 500 carries headers only.
            ex.sendResponseHeaders(500, -1);
        } else {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // substring(6, ...) skips "bytes=": for "bytes=49152-", from is 49152. Under
            // ignoreRange, from stays 0 whatever was asked.
            int from = ignoreRange ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (!ignoreRange)
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // In that example this is 206 with 155648 bytes; when the range is ignored it is 200
            // with all 204800.
            ex.sendResponseHeaders(ignoreRange ? 200 : 206, body.length - from);
            OutputStream out = ex.getResponseBody();
            try {
                // Writes 4096-byte chunks, each flushed, so the client sees progress piece by
                // piece; Math.min matters only for a remainder that is not a multiple of 4096.
                for (int p = from; p < body.length; p += 4096) {
                    // Only a response starting at byte 0 stalls, just before byte 49152 (after 12
                    // chunks), so a resumed range request runs straight through.
                    while (hold && from == 0 && p == HELD)
                        Thread.sleep(20);
                    out.write(body, p, Math.min(4096, body.length - p));
                    out.flush();
                }
            } catch (Exception e) {
                // the client paused or deleted the download
            }
        }
        // Reached on every branch, including after a write failed inside the try.
        ex.close();
    }

    /** Adds a catalog, opens it, taps the titles in turn and then the book's download button. */
    private void download(String catalog, String... titles) {
        // addCatalog adds a home-page entry; tap(0) opens the first catalog there, and each title
        // is then tapped by its index in the list on top.
        addCatalog("Catalog", catalog);
        tap(0);
        for (String title : titles)
            tap(indexOf(title));
        // The detail page's button starts the download; idle runs the UI work the click queued.
        top().findViewById(R.id.download).performClick();
        AppDriver.idle();
    }

    private String filesUrl() {
        // Tests swap /opds for a file path to build the URL that DownloadManager keys its records
        // and status by.
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/opds";
    }

    private static File saved(String name) {
        // The place where the tests expect the app to write a store download, by file name.
        return new File(Environment.getExternalStorageDirectory(), "GOBook/bookstore/" + name);
    }

    private ListView downloadsTab(int tab) {
        // dlMagBt shows the downloads frame first; the tab button then picks the list.
        store.findViewById(R.id.dlMagBt).performClick();
        store.findViewById(tab).performClick();
        AppDriver.idle();
        // dlYetBtn maps to loading_list; any other tab is read as loaded_list.
        return store.findViewById(tab == R.id.dlYetBtn ? R.id.loading_list : R.id.loaded_list);
    }

    private static int rowOf(ListView list, String fileName) {
        // Scans the adapter rather than the visible children, so rows off screen count too; -1
        // means no row, which tests use to see a download leave a list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (fileName.equals(((DownloadItem) list.getAdapter().getItem(i)).getFileName()))
                return i;
        return -1;
    }

    @Test
    public void detailDownloadsTheEpubOntoTheShelfAndReadsIt() throws Exception {
        File books = tmp.newFolder("books");
        File epub = TestBooks.epub(books, "红楼梦", "红楼梦", "曹雪芹");
        // A pdf of the same name sits beside the epub in the served folder; only the epub's length
        // is checked after the download.
        TestBooks.pdf(books, "红楼梦", 1);
        OpdsServer server = new OpdsServer(books, 10);
        server.start(0);
        try {
            // Opens All books, then the book's detail page, then taps download.
            download(server.getCatalogUrl(), "All books", "红楼梦");
            File target = saved("红楼梦.epub");
            // Done once the saved file has the source epub's length and the database holds a book
            // at the saved path; runUntil gives up after 10000 ms.
            assertTrue("the epub is saved and put on the shelf", AppDriver.runUntil(() -> target.length() == epub.length()
                    && BookDatabase.getInstance().getBookByPath(target.getPath()) != null, 10000));
            // Once the book is saved, the same entry's button shows the read label and starts the
            // reader.
            tap(indexOf("红楼梦"));
            Button read = top().findViewById(R.id.download);
            assertEquals(store.getString(R.string.bookstore_homepage_read), read.getText().toString());
            read.performClick();
            // Reading closes the store and starts MyBookActivity with the saved file's path as its
            // data.
            assertTrue(store.isFinishing());
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MyBookActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(target.getPath(), open.getData().getPath());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pausedDownloadResumesWithARangeAndTheDownloadedTabOpensAndDeletesIt() throws Exception {
        download(filesUrl(), "Slow");
        File file = saved("Slow.epub");
        // Waits until the server has stalled the first response at HELD bytes.
        assertTrue(AppDriver.runUntil(() -> file.length() == HELD, 10000));
        ListView loading = downloadsTab(R.id.dlYetBtn);
        int row = rowOf(loading, "Slow.epub");
        // A tap on the running row moves its item to state 1.
        loading.performItemClick(null, row, 0);
        assertEquals(1, ((DownloadItem) loading.getAdapter().getItem(row)).getState());
        // Releasing the server now shows whether the download is paused: the file must stay at
        // HELD bytes.
        hold = false;
        AppDriver.run(500);
        assertEquals("paused", HELD, file.length());

        // A second tap resumes; the end is marked by the row leaving the loading list.
        loading.performItemClick(null, row, 0);
        assertTrue(AppDriver.runUntil(() -> rowOf(loading, "Slow.epub") == -1, 15000));
        // The last Range asked for bytes from 49152, and the file equals body, so the 155648 bytes
        // of the 206 were appended after the 49152 kept from the first request.
        assertEquals("bytes=" + HELD + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        ListView loaded = downloadsTab(R.id.dlNoBtn);
        // Tapping a finished row opens the saved file.
        loaded.performItemClick(null, rowOf(loaded, "Slow.epub"), 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(file.getPath(), open.getData().getPath());
        DownloadListAdapter adapter = (DownloadListAdapter) loaded.getAdapter();
        // Calls the adapter's click handler with the delete view of a freshly built row view, as a
        // tap on it would.
        adapter.onClick(adapter.getView(rowOf(loaded, "Slow.epub"), null, loaded).findViewById(R.id.delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        // Ticks the dialog's check box and confirms; afterwards neither the row nor the
        // DownloadManager record for the file's URL remains.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(-1, rowOf(loaded, "Slow.epub"));
        assertNull(DownloadManager.getInstance().queryRecord(filesUrl().replace("/opds", "/Slow.epub")));
    }

    @Test
    public void aResumeTheServerAnswersWithTheWholeFileKeepsJustThatFile() throws Exception {
        download(filesUrl(), "Slow");
        File file = saved("Slow.epub");
        assertTrue(AppDriver.runUntil(() -> file.length() == HELD, 10000));
        ListView loading = downloadsTab(R.id.dlYetBtn);
        loading.performItemClick(null, rowOf(loading, "Slow.epub"), 0);
        hold = false;
        AppDriver.run(500);
        // Set after the pause, so only the resumed request gets 200 and the whole 204800-byte
        // body.
        ignoreRange = true;
        loading.performItemClick(null, rowOf(loading, "Slow.epub"), 0);
        assertTrue(AppDriver.runUntil(() -> rowOf(loading, "Slow.epub") == -1, 15000));
        // Appending to the 49152 paused bytes would give 253952; a file equal to body shows it was
        // rewritten from the start.
        assertArrayEquals("the server ignored the range, so the file is its body alone",
                body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFailedDownloadRestartsFromItsRowAndDeletingItStopsIt() {
        download(filesUrl(), "Broken");
        String url = filesUrl().replace("/opds", "/Broken.epub");
        // Waits until the manager reports status 3 for the URL; the row's item then shows the same
        // state.
        assertTrue(AppDriver.runUntil(() -> DownloadManager.getInstance().getStatus(url) == 3, 10000));
        ListView loading = downloadsTab(R.id.dlYetBtn);
        int row = rowOf(loading, "Broken.epub");
        assertEquals(3, ((DownloadItem) loading.getAdapter().getItem(row)).getState());

        // With broken cleared, the retry reaches the range branch from byte 0, so it stalls at
        // HELD and gives a fixed length to wait for.
        broken = false;
        loading.performItemClick(null, row, 0);
        assertTrue("restarted", AppDriver.runUntil(() -> saved("Broken.epub").length() == HELD, 10000));
        DownloadingAdapter adapter = (DownloadingAdapter) loading.getAdapter();
        // Deletes while the download is still held at HELD; the row, the partial file and the
        // record all go.
        adapter.onClick(adapter.getView(rowOf(loading, "Broken.epub"), null, loading).findViewById(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(-1, rowOf(loading, "Broken.epub"));
        assertFalse(saved("Broken.epub").exists());
        assertNull(DownloadManager.getInstance().queryRecord(url));
    }

    @Test
    public void anEntryWithoutATitleIsSavedUnderARandomEpubName() {
        addCatalog("Catalog", filesUrl());
        tap(0);
        // The entry without a title comes right after Chunked in the feed, so it is tapped by that
        // index plus one.
        tap(indexOf("Chunked") + 1); // the nameless entry
        top().findViewById(R.id.download).performClick();
        AppDriver.idle();
        // The record is keyed by the absolute download URL, query included.
        DownloadItem item = DownloadManager.getInstance().queryRecord(filesUrl().replace("/opds", "/get?id=5"));
        // Expects 36 hex digits and dashes, the shape of a UUID string, followed by .epub.
        assertTrue(item.getFileName(), item.getFileName().matches("[0-9a-f-]{36}\\.epub"));
        // This download from byte 0 also stalls at HELD, which shows it started.
        assertTrue("the download starts", AppDriver.runUntil(() -> saved(item.getFileName()).length() == HELD, 10000));
    }

    @Test
    public void aDownloadWithoutContentLengthKeepsTheWholeBody() throws Exception {
        download(filesUrl(), "Chunked");
        String url = filesUrl().replace("/opds", "/Chunked.epub");
        // Waits for status 2 on the URL; with no Content-Length, the saved file must still hold
        // all 204800 bytes.
        assertTrue(AppDriver.runUntil(() -> DownloadManager.getInstance().getStatus(url) == 2, 10000));
        assertArrayEquals(body, Files.readAllBytes(saved("Chunked.epub").toPath()));
    }
}
