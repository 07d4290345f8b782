/*
 * Keeps MFBookDetailActivity's download button, shelf mark and downloadState in step with the
 * download service's broadcasts. Only intents whose book_name_key equals the shown book's name are
 * acted on. A finish broadcast marks the book as added, shows a toast and sets state 1. A percent
 * broadcast shows the progress and sets state 2, or for -1 reports failure, restores the button
 * text and sets state 0.
 */
package com.nordelor.ireader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class DownloadReceiver extends BroadcastReceiver {
		final MFBookDetailActivity activity;

		DownloadReceiver(MFBookDetailActivity activity) {
			this.activity = activity;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(IReaderDownLoadService.downloadFinishAction)) {
				String bookName = intent.getStringExtra("book_name_key");
				if (bookName != null
						&& bookName.equals(activity.book.getBookName())) {
					activity.markAddedToShelf();
					Toast.makeText(activity, bookName + "已经添加到本地书库",
							Toast.LENGTH_LONG).show();
					activity.downloadState = 1;
				}
			} else if (action.equals(IReaderDownLoadService.downloadPercentAction)) {
				String bookName = intent.getStringExtra("book_name_key");
				int percent = intent.getIntExtra("download_percent_key", 0);
				// Progress broadcasts are also ignored while the activity has no download button.
				if (bookName != null
						&& bookName.equals(activity.book.getBookName())
						&& activity.downloadButton != null) {
					// -1 signals a failed download
					if (percent == -1) {
						Toast.makeText(activity, "下载失败：" + bookName,
								Toast.LENGTH_LONG).show();
						activity.downloadState = 0;
						activity.downloadButton.setText("下载本书");
					} else {
						activity.downloadButton.setText("已下载" + percent + "%");
						activity.downloadState = 2;
					}
				}
			}
		}
		
}
