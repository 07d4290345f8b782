/*
 * Shows the downloads in progress and keeps their numbers current. A handler message that reposts
 * itself calls refreshProgress once a second, which copies byte counts into each item's sortIndex
 * (percent) and otherInfo (size text); notifyDataSetChanged then makes getView draw them. The
 * onFileAdded and onError callbacks change items only through runOnUiThread. The delete button
 * opens a confirm dialog whose OK listener deletes the download and removes the row. clearItems
 * stops the refresh loop and reload starts it again.
 */
package com.nordelor.bookstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

import java.util.Iterator;

public class DownloadingAdapter extends DownloadListAdapter {
	/**
	 * Field initializers run after super(context), so this is null while the superclass
	 * constructor runs, and the constructor body replaces it at once. A Handler built without a
	 * Looper binds to the constructing thread's looper, so the adapter must be created on a thread
	 * that has one, such as the UI thread.
	 */
	Handler refreshHandler = new InitialRefreshHandler(this);
	Resources resources2 = Bookstore.getInstance().getResources();

	public DownloadingAdapter(Context context) {
		super(context);
		
		refreshHandler = new RefreshHandler(this);
		// One send is enough: each handled message reposts itself after 1000 ms until clearItems
		// removes the pending one.
		refreshHandler.sendEmptyMessage(REFRESH_PROGRESS);
	}

	@Override
	protected int getState() {
		return 0;
	}

	/**
	 * Matches on getFileUrl, not getUrl as onError does, and removes only the first match, through
	 * RemoveItemTask on the UI thread. A null or empty url, or no list yet, does nothing.
	 */
	public void onFileAdded(final String url, String fileId, long length,
			String filePath) {
		if (null == url || url.length() == 0 || null == items) {
			return;
		}
		int size = items.size();
		DownloadItem item = null;
		for (int i = 0; i < size; ++i) {
			item = (DownloadItem)items.get(i);
			if (item.getFileUrl().equals(url)) {
				Bookstore.getInstance().runOnUiThread(new RemoveItemTask(this, item));
				break;
			}
		}
	}
	/**
	 * Items in state 0 are polled from DownloadManager on every tick; any other item gets its size
	 * text built once from its stored start and end positions, and only while otherInfo is empty.
	 */
	public void refreshProgress() {
		int size = items.size();
		DownloadItem item = null;
		String url = null;
		DownloadManager downloadManager = DownloadManager.getInstance();
		for (int i = 0; i < size; ++i) {
			item = (DownloadItem)items.get(i);
			if (item.getState() == 0) {

				url = item.getUrl();
				long currentPos = downloadManager.getDownloadedSize(url);
				item.setStartPos(currentPos);
				// The total is asked for only while endPos is 0, so once a nonzero size is known
				// it is kept.
				if (0 == item.getEndPos()) {
					item.setEndPos(downloadManager.getTotalSize(url));
				}
				long totalSize = item.getEndPos();
				StringBuffer sb = new StringBuffer();
				int process = 0;
				// Example: 512000 of 1024000 bytes gives process 50 and otherInfo "500KB/1000KB";
				// kilobytes are rounded down. A total of 0 leaves otherInfo unchanged and the
				// percent at 0.
				if (totalSize > 0) {
					process = (int) (100 * currentPos / totalSize);
					sb.delete(0, sb.length());
					sb.append(currentPos / 1024).append("KB/").append(
							totalSize / 1024).append("KB");
					item.setOtherInfo(sb.toString());
				}
				item.setSortIndex(process);
			} else {
				// An unknown total shows as "?", so 2048 bytes with endPos 0 gives "2KB/?KB" and
				// percent 0.
				if ((null == item.getOtherInfo())
						|| (item.getOtherInfo().length() == 0)) {
					long currentPos = item.getStartPos();
					long totalSize = item.getEndPos();
					StringBuffer sb = new StringBuffer();
					sb.append(currentPos / 1024).append("KB/");
					if (totalSize > 0) {
						sb.append(totalSize / 1024);
						int process = (int) (100 * currentPos / totalSize);
						item.setSortIndex(process);
					} else {
						sb.append('?');
						item.setSortIndex(0);
					}
					sb.append("KB");
					item.setOtherInfo(sb.toString());
				}
			}
		}
	}

	/**
	 * Only the first item whose getUrl equals url is checked. It is set to the error state 3
	 * through MarkErrorTask, and only if it is in state 0.
	 */
	public void onError(final String url) {
		if (null == url || url.length() == 0 || null == items) {
			return;
		}

		Iterator it = items.iterator();
		DownloadItem item = null;
		while (it.hasNext()) {
			item = (DownloadItem) it.next();
			if (item.getUrl().equals(url)) {
				int state = item.getState();
				if (state == 0) {
					Bookstore.getInstance().runOnUiThread(new MarkErrorTask(this, item));
				}
				break;
			}
		}
	}

	/**
	 * A row is reused only when it carries a ViewHolder tag; otherwise downloading_list is
	 * inflated and its views are cached. The delete button's tag is reset to the position on every
	 * call, so onClick finds the right item in a recycled row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItem item = (DownloadItem) getItem(position);
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.downloading_list, null);
			holder = new ViewHolder();
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.dlingImg);
			holder.fileNameText = (TextView) convertView
					.findViewById(R.id.dlingFileName);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_horizontal);
			holder.fileSizeText = (TextView) convertView
					.findViewById(R.id.dlingFileSize);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delete);
			holder.deleteButton
					.setOnClickListener(this);

			convertView.setTag(holder);
		}
		if (item != null) {
			holder.itemId = item.getType();

			if (holder.statusIcon != null) {
				// States 0, 1 or -1, and 3 each pick a background; any other state keeps the
				// background the recycled row already had.
				holder.statusIcon.setImageBitmap(null);
				// display the status icon
				int state = item.getState();
				if (state == 0) {
					holder.statusIcon
							.setBackgroundResource(R.drawable.bookstore_pause);
				} else if (state == 1
						|| state == -1) {
							holder.statusIcon.setBackgroundResource(R.drawable.bookstore_downloading);
				} else if (state == 3) {
					holder.statusIcon
							.setBackgroundResource(R.drawable.bookstore_dl_error);
				}
			}

			if (holder.fileNameText != null) {

				// display the file name
				String filename = item.getFileName();
				holder.fileNameText.setText(filename);
			}

			if (holder.progressBar != null) {
				// display the progress information
				holder.progressBar.setProgress(item.getSortIndex());
			}

			if (holder.fileSizeText != null) {
				// display the downloaded size and the total size
				holder.fileSizeText.setText(item.getOtherInfo());
			}

			if (holder.deleteButton != null) {
				holder.deleteButton.setText(resources2.getString(R.string.bookstore_homepage_dialog_delete));
				holder.deleteButton.setTag(Integer.valueOf(position));
			}
		}
		return convertView;
	}

	/**
	 * Only the delete button is handled, and its tag holds the position set in getView. The dialog
	 * hides its check box and asks about the quoted file name; OK runs DeleteConfirmListener2 and
	 * Cancel only closes it.
	 */
	public void onClick(View v) {
		if (R.id.delete == v.getId()) {
			Object obj = getItem(((Integer) v.getTag()).intValue());
			if (null == obj) {
				return;
			}
			DownloadItem item = (DownloadItem) obj;
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View subView = factory.inflate(R.layout.download_dialog_checkbox,
					null);
			subView.setTag(Integer.valueOf(((Integer) v.getTag()).intValue()));
			CheckBox checkBox = (CheckBox) subView
					.findViewById(R.id.checkBox);
			checkBox.setVisibility(View.GONE);
			AlertDialog.Builder pDialog = new AlertDialog.Builder(Bookstore.getInstance());
			pDialog
				.setView(subView)
				.setMessage(
						new StringBuilder(resources2
								.getString(R.string.bookstore_download_sure_to_delete)).append(
								"\"").append(item.getFileName()).append(
								"\"?").toString()).setPositiveButton(
						resources2
								.getString(R.string.bookstore_homepage_dialog_ok),
						new DeleteConfirmListener2(this, item))
				.setNegativeButton(
						resources2
								.getString(R.string.bookstore_homepage_dialog_cancel),
						new DialogCancelListener(this));
			AlertDialog ad = pDialog.create();
			ad.show();
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void clearItems() {
		super.clearItems();
		// Removing the pending message ends the once-a-second loop until reload sends a new one.
		refreshHandler.removeMessages(REFRESH_PROGRESS);
	}

	@Override
	public void reload() {
		super.reload();
		refreshHandler.sendEmptyMessage(REFRESH_PROGRESS);
	}

	/**
	 * Message code of the refresh loop; 0x123 is 291, the literal that the refresh handlers test
	 * for.
	 */
	private static final int REFRESH_PROGRESS = 0x123;
	

}
