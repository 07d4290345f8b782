/*
 * Shared base for the download list adapters. Each subclass names the state its list shows and
 * prepares its own data, while this class fetches matching DownloadItem objects from
 * DownloadManager, serves them to the ListView and handles row clicks. A click restarts, pauses or
 * opens an item depending on its state, then updates that item locally and redraws. The adapter
 * registers itself as a DownloadManager listener; the progress callbacks here do nothing.
 */
package com.nordelor.bookstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.BookstoreHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadListAdapter extends BaseAdapter 
		implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadListener {
	protected Context context;
	protected List items;
	protected LayoutInflater inflater; 
	Resources resources = Bookstore.getInstance().getResources();  
	
	public DownloadListAdapter(Context context) {
		this.context = context;
		// loadItems and initData run from this constructor before any subclass fields are
		// assigned, so subclass overrides must not rely on those fields.
		items = loadItems();
		DownloadManager.getInstance().addListener(this);
		initData();
	}
	
	protected abstract int getState();
	protected abstract void initData();
	
	public void reload() {
		items = loadItems();
		initData();
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// items is null after clearItems, which counts as an empty list.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		Object ret = null;
		if (items != null && items.size() > position) {
			ret = items.get(position);
		}
		return ret;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void onClick(View v) {
	}
	
	private List loadItems() {
		int flag = getState();
		return DownloadManager.getInstance().getTasksByStatus(flag);
	}
	
	protected DownloadItem getItemByUrl(String url) {
		return DownloadManager.getInstance().queryRecord(url);
	}
	
	protected void clearItems() {
		if (items != null) {
			items.clear();
			// The view is not notified here; the owning tab listener calls reload when the list is
			// shown again.
			items = null;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
		DownloadItem item = (DownloadItem)getItem(position);
		if (item != null) {
			String url = item.getUrl();
			final int state = item.getState();
			
			// States -1, 1 and 3 start the task again, 0 pauses it to state 1, and 2 opens the
			// finished file; any other state does nothing.
			switch (state) {
			case -1:
            case 1:
            case 3:
                // restart the download
                if (!item.isCanResume() && state != 3 && item.getStartPos() > 0)
                    Toast.makeText(context, resources.getString(R.string.bookstore_download_redownload), Toast.LENGTH_SHORT).show();
                
                List list = new ArrayList();
                list.add(this);
                list.add(BookstoreHelper.getInstance());
                DownloadManager.getInstance().addTask(url, item.getFileName(), "/GOBook/bookstore/", list);
                // The row is set to state 0 at once, so it redraws without waiting for
                // DownloadManager.
                item.setState(0);
                notifyDataSetChanged();
				break;
			case 0:
				resumeOrConfirm(item);
				break;
			case 2:
				// open the downloaded book
		        BookstoreHelper.openBook(item.getFileUrl(), Bookstore.getInstance());
				break;
			}
		}
	}

    /** Pauses the download, asking first when it cannot be resumed later. */
    private void resumeOrConfirm(DownloadItem item) {
        // Progress that cannot be resumed needs confirmation through ResumeDialogListener before
        // pausing; with startPos 0 or canResume true the task pauses at once.
        if (!item.isCanResume() && item.getStartPos() > 0) {
            DialogInterface.OnClickListener ocl = null;
            String message = resources.getString(R.string.bookstore_download_stop_and_redownload);
            ocl = new ResumeDialogListener(this, item);
            AlertDialog ad = new AlertDialog.Builder(Bookstore.getInstance())
            .setTitle(resources.getString(R.string.bookstore_download_stop))
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.bookstore_homepage_dialog_ok), 
                ocl)
            .setNegativeButton(resources.getString(R.string.bookstore_homepage_dialog_cancel), 
                new CancelDialogListener(this))
            .create();
            ad.show();
        } else {
            DownloadManager.getInstance().pauseTask(item.getUrl());
            item.setState(1);
            notifyDataSetChanged();
        }
    }
    
	public void onStart() {
	}
	public void onProgress(long id, long currentSize) {
	}
	
	public void onFileAdded(String fileId, String fileName, long fileSize, String url) {
	}
	
	public void onFileProgress(String fileId, long dLength, long fSize) {
	}
}
