/*
 * List view for a feed's items that loads covers lazily. Feed results fill the adapter, and
 * arriving bytes are decoded into matching items. When scrolling comes to rest, the list requests
 * covers for visible rows and frees those far off screen. onScroll records the visible window that
 * onScrollStateChanged later reads. A string result of category 3 or 4 shows a dialog.
 * setFeedAdapter must run before any callback.
 */
package com.nordelor.bookstore.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.opds.data.ATOMFeed;

public class TypeListView extends ListView implements AbsListView.OnScrollListener, BookStoreCallback {

    private FeedListAdapter adapter;
    private int scrollState;

    public TypeListView(Context context) {
        super(context);
    }

    public TypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onResult(Object result, byte requestCategory) {
        // Category 1 appends a further page, and category 2 replaces the list. In both,
        // hasMorePages is true when the feed has a next link.
        if (result instanceof ATOMFeed && requestCategory == 1) {
            //handle more paging
            adapter.hasMorePages = ((ATOMFeed) result).hasNextPaging();
            adapter.appendFeed((ATOMFeed) result);
        }
        
        if (result instanceof ATOMFeed && requestCategory == 2) {            
            //handle common paging
            adapter.hasMorePages = ((ATOMFeed) result).hasNextPaging();
            adapter.replaceFeed((ATOMFeed) result);
        }
        
        if (((result instanceof String) && requestCategory == 4)
                || ((result instanceof String) && requestCategory == 3)) {
            Resources resources = Bookstore.getInstance().getResources();
            new AlertDialog.Builder(Bookstore.getInstance())
                    .setTitle(resources.getString(R.string.bookstore_homepage_dialog_tip))
                    .setMessage(resources.getString(R.string.bookstore_homepage_dialog_msg))
                    .setPositiveButton(
                            resources.getString(R.string.bookstore_homepage_dialog_ok),
                            new DialogShowingListener(this)).show();
        }
    }

    @Override
    public void onData(String url, byte[] data) {
        // Null data changes nothing. Otherwise, each item whose url equals the given URL gets the
        // decoded cover and is marked selected, which tells the scroll handler that its cover is
        // loaded.
        if(data==null) return;
        for (int i = 0; i < adapter.items.size(); i++) {
            BookStoreItem item = (BookStoreItem) adapter.items.get(i);
            if (item.url != null && url.equals(item.url)) {
                item.cover = BitmapFactory.decodeByteArray(data, 0, data.length);
                item.selected = true;
                adapter.notifyDataSetChanged();
            }
        }
        // Bytes for the fixed favicon address are decoded once per item and given to every item,
        // so each item holds its own bitmap.
        if ("http://bookstore.example/favicon.ico".equals(url)) {
            for (int i = 0; i < adapter.items.size(); i++) {
                BookStoreItem bsi = (BookStoreItem) adapter.items.get(i);
                bsi.cover = BitmapFactory.decodeByteArray(data, 0, data.length);
                bsi.selected = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setFeedAdapter(FeedListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        if (adapter.items.size() <= 6) {
            adapter.items.size();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // last is the index of the final visible row, clamped to the last item. Example: first 10
        // and count 5 give 14, which is cut to 12 when there are 13 items.
        int last = firstVisible + visibleCount - 1;
        if (last >= adapter.items.size() - 1)
            last = adapter.items.size() - 1;
        if (scrollState != 0 || adapter == null) return; //SCROLL_STATE_IDLE
        for (int i = 0; i < adapter.items.size(); i++) {
            BookStoreItem bsi = (BookStoreItem) adapter.items.get(i);
            // Frees a loaded cover only when its row is more than one place outside the visible
            // window and the cover is not one of the two shared placeholders, which other items
            // still use. The item then gets a placeholder chosen by whether its entry has an
            // acquisition link.
            if (bsi.selected && !(i >= (firstVisible - 1) && i <= (last + 1))
                    && (bsi.cover != BookStoreResources.emptyCover && bsi.cover != BookStoreResources.cover0)) {
                if (bsi.cover != null) {
                    bsi.cover.recycle();
                    bsi.selected = false;
                }
                if(bsi.catalogData.hasAcquisitionLink()){
                    bsi.cover = BookStoreResources.cover0;
                }else{
                    bsi.cover = BookStoreResources.emptyCover;
                }
            }
            // Visible rows without a loaded cover request one through the action handler with
            // category 2, but only when storage is ready.
            if (i >= (firstVisible) && i <= (last)) {
                if (bsi.url != null)
                    if (!bsi.selected) {
                        if (adapter.actionHandler.isStorageReady())
                            adapter.actionHandler.startDownload(bsi.url, "", (byte) 2);
                    }
            }
        }
    }

    int firstVisible;
    int visibleCount;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only stores the window; cover loading waits until the list is idle.
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        int last = firstVisibleItem + visibleItemCount - 1;
    }

}
