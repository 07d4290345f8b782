/*
 * Drives the bookstore's catalog screens against an OpdsServer serving a temporary folder: a
 * two-page pdf with a png of the same name, a 64-byte mobi, two txt books, an epub, and an fb2 in
 * a Poetry subfolder. Each test starts with no stored catalogs of types 1 and 2 and adds catalogs
 * through addCatalog. It reads the screens through StoreDriver.top() and the helpers home(),
 * list() and feed(), which cast that view to the list or adapter each screen uses. Tests cover the
 * source and download tabs, adding, editing and deleting catalogs, a catalog with no feed, paging
 * and covers, and the detail page's buttons.
 */
package com.nordelor.bookstore.ui;

import static com.nordelor.bookstore.ui.StoreDriver.addCatalog;
import static com.nordelor.bookstore.ui.StoreDriver.find;
import static com.nordelor.bookstore.ui.StoreDriver.indexOf;
import static com.nordelor.bookstore.ui.StoreDriver.tap;
import static com.nordelor.bookstore.ui.StoreDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Settings2;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.opds.data.Entry;
import com.nordelor.bookstore.opds.data.Link;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.stub.OpdsServer;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The OPDS store's catalogs (O1-O3, O5) against the OPDS server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OpdsServer server;
    private MyBookActivity shelf;
    private Bookstore store;

    @Before
    public void setUp() throws Exception {
        File books = tmp.newFolder("books");
        TestBooks.pdf(books, "Alice", 2);
        TestBooks.write(new File(books, "Alice.png"), TestBooks.png(20, 30, Color.BLUE));
        TestBooks.write(new File(books, "Notes.mobi"), new byte[64]);
        for (int i = 1; i <= 2; i++)
            TestBooks.txt(books, "Tale" + i, StandardCharsets.UTF_8, 1, 1);
        TestBooks.epub(books, "Tale3", "Tale3", "Someone");
        TestBooks.fb2(tmp.newFolder("books", "Poetry"), "Poems", "诗集");
        server = new OpdsServer(books, 3);
        server.start(0);
        StoreDriver.online();
        shelf = AppDriver.start().get();
        // Both types are removed so the home page starts empty, as the first test asserts.
        BookDatabase.getInstance().deleteBookstoreByType((byte) 1);
        BookDatabase.getInstance().deleteBookstoreByType((byte) 2);
        store = StoreDriver.open(shelf);
    }

    @After
    public void tearDown() {
        // The store is closed before the server it reads from stops.
        store.finish();
        server.stop();
    }

    private static BookStoreAdapter home() {
        // find locates the home-page list view inside the top view; its adapter holds one
        // BookStoreEntry per catalog.
        return find(top(), BookStoreHomePageListView.class).adapter;
    }

    private static ListView list() {
        return (ListView) top();
    }

    private static FeedListAdapter feed() {
        // The feed list's adapter is wrapped in a HeaderViewListAdapter; the entries live in the
        // FeedListAdapter inside.
        return (FeedListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void storeShowsSourceAndDownloadTabsAndClosesByTheShelfButton() {
        assertEquals(View.VISIBLE, store.findViewById(R.id.bookSrcFrame).getVisibility());
        assertEquals("the home page lists catalogs", 0, home().getCount());
        store.findViewById(R.id.dlMagBt).performClick();
        // The downloads tab hides the source frame and shows the downloads frame with its loading
        // list.
        assertEquals(View.GONE, store.findViewById(R.id.bookSrcFrame).getVisibility());
        View downloads = store.findViewById(R.id.dlMagFrame);
        assertEquals(View.VISIBLE, downloads.getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.loading_list).getVisibility());
        store.findViewById(R.id.bookSrcBt).performClick();
        assertEquals(View.VISIBLE, store.findViewById(R.id.bookSrcFrame).getVisibility());
        // The shelf button closes the store.
        store.findViewById(R.id.bookself).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void addingACatalogPrefixesHttpAndRefusesDuplicatesAndBlanks() {
        String url = server.getCatalogUrl();
        AlertDialog first = addCatalog("Stub", url.substring("http://".length()));
        assertFalse(first.isShowing());
        assertEquals(1, home().getCount());
        assertEquals(url, ((BookStoreEntry) home().getItem(0)).url);
        assertEquals(url, ((Settings2) BookDatabase.getInstance().getBookstores().get(0)).author);

        // A duplicate URL keeps the input dialog open and shows another dialog on top.
        AlertDialog again = addCatalog("Again", url);
        assertTrue("the input stays open", again.isShowing());
        assertNotSame("a notice shows", again, ShadowDialog.getLatestDialog());
        // A blank name is refused even with a valid address; neither attempt adds a catalog.
        AlertDialog blank = addCatalog(" ", "example.org/opds");
        assertTrue(blank.isShowing());
        assertEquals(1, home().getCount());
        assertEquals(1, BookDatabase.getInstance().getBookstores().size());
    }

    @Test
    public void longPressEditsAndDeletesUserCatalogsOnly() {
        // Stored directly with type 1; the store is then closed and reopened so its home page
        // reads it.
        BookDatabase.getInstance().addBookstoreItem(new Settings2("Bundled", "http://bundled.example/opds", null, (byte) 1));
        store.findViewById(R.id.bookself).performClick();
        store = StoreDriver.open(shelf);
        addCatalog("Mine", server.getCatalogUrl());
        BookStoreHomePageListView lv = find(top(), BookStoreHomePageListView.class);
        assertEquals("Bundled", ((BookStoreEntry) home().getItem(0)).name);

        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        // A long press on it returns true but opens no dialog.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
        assertSame("a bundled catalog gets no actions", before, ShadowDialog.getLatestDialog());

        // On the user catalog, menu item 0 edits and item 1 deletes after a confirmation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.bookStoreName);
        assertEquals("Mine", name.getText().toString());
        name.setText("Renamed");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The edit changes the stored title at index 1, after the bundled catalog.
        assertEquals("Renamed", ((Settings2) BookDatabase.getInstance().getBookstores().get(1)).title);

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Only the bundled catalog remains.
        assertEquals(1, home().getCount());
        assertEquals(1, BookDatabase.getInstance().getBookstores().size());
    }

    @Test
    public void aCatalogThatServesNoFeedOffersToDeleteIt() {
        // This path under the catalog URL serves no feed.
        addCatalog("Broken", server.getCatalogUrl() + "/missing");
        // Tapping the catalog starts loading; the wait lasts until a showing dialog contains the
        // delete message.
        find(top(), BookStoreHomePageListView.class).performItemClick(null, 0, 0);
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(store.getString(R.string.bookstore_homepage_dialog_delete_msg)), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(0, home().getCount());
        // Once the last catalog is gone, getBookstores returns null rather than an empty list.
        assertEquals(null, BookDatabase.getInstance().getBookstores());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pictures the way a device does
    public void browsingOpensSectionsPagesWithMoreLoadsCoversAndGoesBack() throws Exception {
        // Overwrites Tale1's picture with text, so its cover fetch yields no image.
        TestBooks.write(new File(tmp.getRoot(), "books/Tale1.png"), "not a picture".getBytes(StandardCharsets.UTF_8));
        addCatalog("Stub", server.getCatalogUrl());
        // tap returns the view it opens; root is kept to check that back leads to it again.
        View root = tap(0);
        assertEquals("Stub", ((TextView) store.findViewById(R.id.titleStr)).getText().toString());
        // The catalog root has two entries, one of them All books.
        assertEquals(2, feed().getCount());
        tap(indexOf("All books"));
        FeedListAdapter all = feed();
        assertEquals(3, all.getCount());
        assertTrue(all.hasMorePages);
        BookStoreItem alice = (BookStoreItem) all.getItem(indexOf("Alice"));
        assertTrue("the thumbnail replaces the stock cover", AppDriver.runUntil(() -> alice.selected, 10000));

        // Each pass taps the position just past the last entry, where the footer sits, and waits
        // for the count to grow; pages only labels the message.
        for (int pages = 2; all.hasMorePages; pages++) {
            int before = all.getCount();
            list().performItemClick(null, before, 0);
            assertTrue("page " + pages, AppDriver.runUntil(() -> all.getCount() > before, 10000));
        }
        assertEquals("six books on the pages", 6, all.getCount());
        // Builds a row view for Tale3 to check its author line: the author label string followed
        // by the name.
        TextView author = all.getView(indexOf("Tale3"), null, list()).findViewById(R.id.bookauthor);
        assertEquals(View.VISIBLE, author.getVisibility());
        assertEquals(store.getString(R.string.bookstore_homepage_author) + "Someone", author.getText().toString());
        // After the last page, the footer is collapsed to height 0.
        assertEquals("no footer on the last page", 0, all.moreView.getMaxHeight());
        BookStoreItem tale1 = (BookStoreItem) all.getItem(indexOf("Tale1"));
        // The wait lasts until the fetch of the text-only picture has finished and set selected.
        assertTrue("the bad picture was fetched", AppDriver.runUntil(() -> tale1.selected, 10000));
        TypeListView lv = (TypeListView) list();
        // A scroll to rows 4 and 5 followed by two idle callbacks must leave the shared cover
        // bitmaps unrecycled.
        lv.onScroll(lv, 4, 2, all.getCount());
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse("the shared placeholders stay usable", BookStoreResources.cover0.isRecycled()
                || BookStoreResources.emptyCover.isRecycled());
        // A tap on the collapsed footer loads nothing: the count is still 6 after 300 ms.
        list().performItemClick(null, all.getCount(), 0);
        AppDriver.run(300);
        assertEquals(6, all.getCount());

        // Back goes from All books to the catalog root, then to the home page, and then closes the
        // store.
        store.handleBack();
        assertSame(root, top());
        store.handleBack();
        assertTrue(find(top(), BookStoreHomePageListView.class) != null);
        store.handleBack();
        assertTrue(store.isFinishing());
    }

    @Test
    public void detailPageShowsTheCoverAndSendsOtherFormatsToTheWebPage() {
        addCatalog("Stub", server.getCatalogUrl());
        tap(0);
        tap(indexOf("All books"));
        View detail = tap(indexOf("Alice"));
        ImageView cover = detail.findViewById(R.id.bookimg);
        // The cover has loaded once the image view's bitmap is no longer
        // BookStoreResources.cover1.
        assertTrue("the cover loads", AppDriver.runUntil(
                () -> ((BitmapDrawable) cover.getDrawable()).getBitmap() != BookStoreResources.cover1, 10000));
        store.handleBack();

        // Notes is the mobi; its button opens a web page under the catalog's /page/ path with
        // ACTION_VIEW.
        tap(indexOf("Notes"));
        top().findViewById(R.id.download).performClick();
        Intent web = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith(server.getCatalogUrl() + "/page/"));

        store.handleBack();
        // An entry built by hand with two links of type 1 and appended to the feed's items.
        Entry pages = new Entry();
        for (String page : new String[] {"/one", "/two"}) {
            Link link = new Link();
            link.type = 1;
            link.href = server.getCatalogUrl() + page;
            pages.links.add(link);
        }
        BookStoreItem item = new BookStoreItem();
        item.catalogData = pages;
        feed().items.add(item);
        // The new item sits at the last index of items.
        list().performItemClick(null, feed().items.size() - 1, 0);
        // Only the first link is opened; a second getNextStartedActivity finds nothing.
        assertTrue(shadowOf(store).getNextStartedActivity().getDataString().endsWith("/one"));
        assertNull("one web page a tap", shadowOf(store).getNextStartedActivity());
    }
}
