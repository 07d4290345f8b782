/*
 * Exercises the bookstore request queue, the ranged resumable downloader and the cover cache
 * against an HttpServer on loopback. Handlers append what they receive to a shared log and may
 * block on a one-shot latch, so a test can hold responses in flight, inspect the app's state, then
 * release them all at once. The main looper is run by AppDriver while the app's worker threads
 * talk to the server. Teardown opens the latch before stopping the server so blocked handler
 * threads can return.
 */
package com.nordelor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.download.DownloadListener;
import com.nordelor.download.DownloadRequest;
import com.nordelor.download.DownloadTask;
import com.nordelor.ireader.BookListAdapter;
import com.nordelor.ireader.MFBook;
import com.nordelor.net.http.RequestTask;
import com.nordelor.task.BitmapCache;
import com.nordelor.task.StorageUtil;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Bookstore request queue, resumable download and online catalogue covers, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {

    /**
     * Bound to port 0 so the system picks a free port; url reads the actual port back.
     */
    private HttpServer server;
    /**
     * Synchronized because handler threads append while the test thread reads size and entries.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Once counted down, every later await returns at once, so a single countDown releases all
     * held handlers.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void serve() throws IOException {
        // A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets several handlers block on the gate at the same time without starving
        // new requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        // Opening the gate first lets handlers stuck in await finish; the catalogue test stops the
        // server itself, so a second stop is caught here.
        gate.countDown();
        try {
            server.stop(0);
        } catch (IllegalStateException stoppedAlready) {
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Writes body[from, from+len) with length len as Content-Length; the Atom type is sent for
     * every response, including PNGs and book bytes.
     */
    private static void send(HttpExchange ex, int code, byte[] body, int from, int len) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/atom+xml");
        ex.sendResponseHeaders(code, len);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body, from, len);
        } catch (IOException closedByClient) {
        }
    }

    /**
     * Bounded at 20 s so a test that never opens the gate cannot hang a handler forever; an
     * interrupt is re-flagged.
     */
    private void await() {
        try {
            gate.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Counts finished requests; start and state changes are ignored.
     */
    private static class Ends implements TaskListener {
        final AtomicInteger ended = new AtomicInteger();

        public void onStart(RequestTask task) {
        }

        public void onStateChanged(RequestTask task, byte state) {
        }

        public void onEnd(RequestTask task) {
            ended.incrementAndGet();
        }
    }

    @Test
    public void bookstoreQueueRunsTwoAtATimeBehindAConnectingDialog() throws Exception {
        // Every /feed request is logged, then held until the gate opens.
        server.createContext("/feed", ex -> {
            log.add(ex.getRequestURI().getPath());
            await();
            send(ex, 200, "<feed/>".getBytes("UTF-8"), 0, 7);
        });
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        RequestManager.getInstance().attach(store);
        Ends ends = new Ends();
        // Only this first request is made with createRequest, and the connecting ProgressDialog is
        // expected right after it.
        RequestManager.getInstance().submit(RequestManager.createRequest(url("/feed/net"), "t").setListener(ends));
        AppDriver.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        assertEquals(store.getString(R.string.bookstore_net_connecting),
                shadowOf((ProgressDialog) d).getMessage().toString());

        for (int i = 1; i <= 3; i++)
            RequestManager.getInstance().submit(RequestManager.createSimpleRequest(url("/feed/" + i), "t").setListener(ends));
        // Same URL as /feed/1 and no listener; the final counts of four ends and four log entries
        // show it is not fetched again.
        RequestManager.getInstance().submit(RequestManager.createSimpleRequest(url("/feed/1"), "t")); // duplicate
        AppDriver.run(1000);
        // After a second of running, only two handlers have been reached, so the queue caps
        // requests in flight at two.
        assertEquals(2, log.size()); // two at a time, the others wait
        // A TreeSet sorts the paths, so the order in which the two arrived does not matter.
        assertEquals("[/feed/1, /feed/net]", new TreeSet<String>(log).toString());

        gate.countDown();
        assertTrue(AppDriver.runUntil(() -> ends.ended.get() >= 4, 10000));
        // Running 300 ms more after the fourth end would catch a late fifth end or request.
        AppDriver.run(300);
        assertEquals(4, ends.ended.get()); // each request ran once
        assertEquals(4, log.size());
        AppDriver.idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void requestThatTimesOutIsTriedAgain() throws Exception {
        server.createContext("/slow", ex -> {
            log.add(ex.getRequestURI().getPath());
            // Only the first logged attempt is held; the retry is answered at once, and the 25 s
            // wait below covers the held attempt plus the retry.
            if (log.size() == 1)
                await(); // the first attempt gets no answer within the 15 s read timeout
            send(ex, 200, "<feed/>".getBytes("UTF-8"), 0, 7);
        });
        RequestManager.getInstance().attach(Robolectric.buildActivity(Activity.class).setup().get());
        Ends ends = new Ends();
        RequestManager.getInstance().submit(RequestManager.createRequest(url("/slow"), "t").setListener(ends));
        assertTrue(AppDriver.runUntil(() -> ends.ended.get() == 1, 25000));
        // Two attempts reached the server but the listener heard one end.
        assertEquals(2, log.size());
    }

    /**
     * Fields are volatile because the download thread writes them.
     */
    private static class Progress implements DownloadListener {
        volatile String finished;
        volatile int position = -1;

        public void onFinish(String name, String ext) {
            finished = name + ext;
        }

        public void onDownloaded(int size) {
        }

        public void onPosition(int p) {
            position = p;
        }
    }

    @Test
    public void shelfDownloadOfAnOnlineBookStopsAndResumesWithRanges() throws Exception {
        // A fixed seed makes the 30000 bytes repeatable so the finished file can be compared byte
        // for byte.
        final byte[] data = new byte[30000];
        new Random(7).nextBytes(data);
        server.createContext("/books/novel.txt", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf logs "null" for the request without a Range header.
            log.add(String.valueOf(range));
            if (range == null) {
                send(ex, 200, data, 0, data.length);
                return;
            }
            // Ranges are "bytes=a-z" with z inclusive, so bytes=20482-29999 sends 29999 - 20482 +
            // 1 = 9518 bytes.
            String[] p = range.substring("bytes=".length()).split("-");
            int a = Integer.parseInt(p[0]), z = Integer.parseInt(p[1]);
            if (a > 0 && log.size() == 3)
                await(); // hold the second chunk until the test has pressed stop
            send(ex, 206, data, a, z - a + 1);
        });
        // External storage is reported as mounted before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.start();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DownLoad");
        // The static download directory is pointed into the app's files dir.
        Page_bookcase.downloadPath = dir.getPath();
        List<Book> online = new ArrayList<Book>();
        // The online book is stored under its URL as path, so the lookups below use the URL until
        // it is downloaded.
        online.add(new Book("在线小说", url("/books/novel.txt"), 1, 0, "Z", 1)); // progress 1: not yet downloaded
        BookDatabase.getInstance().insertBooks(online);
        Page_bookcase.reloadBooks();
        Page_bookcase shelf = MyBookActivity.mainScreen.bookcasePage;

        shelf.onBookClicked(0); // online books lead the grid: starts the download
        assertTrue(AppDriver.runUntil(() -> log.size() == 3, 10000)); // probe, chunk 1, chunk 2 held
        shelf.onBookClicked(0); // stops it
        gate.countDown();
        // After the stop, the saved offset must equal the start of the later resume range asserted
        // below, and the partial file keeps the .td suffix.
        assertTrue(AppDriver.runUntil(
                () -> BookDatabase.getInstance().getBookByPath(url("/books/novel.txt")).lastChapter == 20482, 10000));
        File td = new File(dir, "在线小说.txt.td");
        assertTrue(td.isFile());

        shelf.onBookClicked(0); // resumes
        File done = new File(dir, "在线小说.txt");
        assertTrue(AppDriver.runUntil(() -> BookDatabase.getInstance().getBookByPath(done.getPath()) != null, 15000));
        // Progress 0 replaces the 1 the online entry was inserted with.
        assertEquals(0, BookDatabase.getInstance().getBookByPath(done.getPath()).progress); // now a local book
        assertEquals("bytes=20482-29999", log.get(log.size() - 1));
        // Equal bytes show the first chunks and the resumed tail were stitched at the right
        // offsets.
        assertArrayEquals(data, Files.readAllBytes(done.toPath()));
    }

    /**
     * The plain request returns 5000 bytes but every ranged request gets 404; the test passes only
     * if download throws within 20 s.
     */
    @Test(expected = Exception.class, timeout = 20000)
    public void downloadWhoseChunksFailEndsWithAnErrorInsteadOfWaitingForever() throws Exception {
        server.createContext("/books/broken.epub", ex -> {
            if (ex.getRequestHeaders().getFirst("Range") == null)
                send(ex, 200, new byte[5000], 0, 5000);
            else
                send(ex, 404, new byte[1], 0, 1);
        });
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        new DownloadTask(RuntimeEnvironment.getApplication(),
                new DownloadRequest(url("/books/broken.epub"), dir, "broken", "", 0, 0)).download(new Progress());
    }

    @Test
    public void catalogueCoverComesFromNetworkThenFileThenMemory() throws Exception {
        // A 60x80 PNG served for any path under /covers/.
        final byte[] png = TestBooks.png(60, 80, Color.RED);
        server.createContext("/covers/", ex -> {
            log.add(ex.getRequestURI().getPath());
            send(ex, 200, png, 0, png.length);
        });
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        String cover = url("/covers/b1.png");
        MFBook book = new MFBook();
        book.setBookName("远方.txt");
        book.setBook_pic_Path(cover);
        BookListAdapter adapter = new BookListAdapter(list);
        List<MFBook> books = new ArrayList<MFBook>();
        books.add(book);
        adapter.setBooks(books);
        FrameLayout parent = new FrameLayout(list);
        // getView starts the cover load; the wait holds until the book is marked loaded and the
        // row's image shows that same bitmap.
        final ImageView iv = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.iv_cover);
        assertTrue(AppDriver.runUntil(() -> book.isLoad() && iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap() == book.getBitmap(), 10000));
        adapter.shutdown();
        // One network fetch for the cover.
        assertEquals(1, log.size());

        String key = BitmapCache.toCacheKey(cover);
        // The fetched cover is written under its cache key in the app's external directory.
        assertTrue(new File(StorageUtil.externalDir + StorageUtil.appDir + "/" + key).isFile());
        // With the server stopped, the two loads below must come from disk or memory, which the
        // unchanged log size of one confirms.
        server.stop(0);
        assertNotNull(BitmapCache.getInstance(list).loadFromDisk(key, false));
        assertNotNull(BitmapCache.getInstance(list).loadBitmap(cover, true));
        assertEquals(1, log.size());
    }
}
