/*
 * List view for the store list that also receives callbacks. Decoded icon bytes are matched to
 * entries by URL, and results either replace the list or open a dialog about a store URL. The URL
 * from a category 3 or 4 result is kept in pendingUrl, which the dialog's button listeners read
 * back through this view. setBookAdapter must run before any callback arrives, because both
 * callbacks use the adapter directly.
 */
package com.nordelor.bookstore.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

import java.util.ArrayList;

public class BookStoreHomePageListView extends ListView implements BookStoreCallback {

    public BookStoreHomePageListView(Context context) {
        super(context);
    }

    public BookStoreAdapter adapter;

    /**
     * When false, onInterceptTouchEvent reports no interception, so the list does not take touch
     * streams away from its children.
     */
    public boolean touchEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) return false;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets the adapter on the list and keeps a typed reference for the callbacks.
     */
    public void setBookAdapter(BookStoreAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void onData(String url, byte[] data) {
        // If data is null or fails to decode, bmp stays null. Matching entries then keep their old
        // bitmap, and the list is still refreshed once at the end.
        Bitmap bmp = null;
        if (data != null)
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

        for (int i = 0; i < adapter.items.size(); i++) {
            BookStoreEntry bsl = (BookStoreEntry) adapter.items.get(i);
            // Every entry whose icon equals the given URL gets the same bitmap, so duplicate
            // entries share one decoded image.
            if (bsl.icon != null && bsl.icon.equals(url)) {
                if (bmp != null) {
                    bsl.bitmap = bmp;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(Object result, byte requestCategory) {
        // A list result with category 1 replaces the whole store list.
        if (result instanceof ArrayList && requestCategory == 1) {
            adapter.replaceStoreList((ArrayList) result);
        }
        if (((result instanceof String) && requestCategory == 3)
                || ((result instanceof String) && requestCategory == 4)) {
            pendingUrl = (String) result;
            Resources resources = Bookstore.getInstance().getResources();
            // For a local store, categories 4 and 3 show the same cannot-open message and differ
            // only in the button listener. Otherwise, a delete prompt lets OK remove pendingUrl
            // and Cancel keep the store.
            if (adapter.isLocalStore(pendingUrl)) {
                if(requestCategory == 4){
                    new AlertDialog.Builder(Bookstore.getInstance())
                            .setTitle(resources.getString(R.string.bookstore_homepage_dialog_tip))
                            .setMessage(resources.getString(R.string.bookstore_cannot_open_url))
                            .setPositiveButton(
                                    resources.getString(R.string.bookstore_homepage_dialog_ok),
                                    new KeepOpenOkListener(this)).show();
                    
                }else if(requestCategory == 3){
                    new AlertDialog.Builder(Bookstore.getInstance())
                            .setTitle(resources.getString(R.string.bookstore_homepage_dialog_tip))
                            .setMessage(resources.getString(R.string.bookstore_cannot_open_url))
                            .setPositiveButton(
                                    resources.getString(R.string.bookstore_homepage_dialog_ok),
                                    new KeepOpenWarningListener(this)).show();
                    
                }
            } else {
                new AlertDialog.Builder(Bookstore.getInstance())
                        .setTitle(resources.getString(R.string.bookstore_homepage_dialog_tip))
                        .setMessage(resources.getString(R.string.bookstore_homepage_dialog_delete_msg))
                        .setPositiveButton(
                                resources.getString(R.string.bookstore_homepage_dialog_ok),
                                new DeleteConfirmListener(this))
                        .setNegativeButton(
                                resources.getString(R.string.bookstore_homepage_dialog_cancel),
                                new KeepOpenListener(this)).show();

            }
        }
    }

    String pendingUrl;
}
