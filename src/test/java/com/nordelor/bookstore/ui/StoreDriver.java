package com.nordelor.bookstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.testutil.AppDriver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens the OPDS store from the shelf and walks its pages the way a user does; shared by the store tests. */
public final class StoreDriver {
    private StoreDriver() {
    }

    /** Wi-Fi (covers load only there) and mounted external storage (downloads go there). */
    public static void online() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The shelf title bar's store button, then the activity it starts. */
    public static Bookstore open(MyBookActivity shelf) {
        shelf.findViewById(R.id.searchB).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Bookstore.class.getName(), next.getComponent().getClassName());
        Bookstore store = Robolectric.buildActivity(Bookstore.class, next).setup().get();
        AppDriver.idle();
        return store;
    }

    /** The page shown on top of the source tab. */
    public static View top() {
        ViewGroup frame = Bookstore.getSourceFrame();
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Fills the add-catalog dialog of the home page and confirms it; returns the dialog. */
    public static AlertDialog addCatalog(String name, String url) {
        top().findViewById(BookStoreAdapter.addButtonId).performClick();
        AppDriver.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.bookStoreName)).setText(name);
        ((EditText) d.findViewById(R.id.bookStoreUrl)).setText(url);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return d;
    }

    /** The row of the feed list on top that shows this title. */
    public static int indexOf(String title) {
        ListView list = (ListView) top();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && title.equals(((BookStoreItem) item).brief))
                return i;
        }
        throw new AssertionError("no entry " + title);
    }

    /** Taps a row of the list on top and waits for the next page to cover it. */
    public static View tap(int position) {
        View before = top();
        ((ListView) find(before, ListView.class)).performItemClick(null, position, 0);
        assertTrue("a new page shows", AppDriver.runUntil(() -> top() != before, 10000));
        return top();
    }
}
