/*
 * Handles messages on the looper of the thread that created it. Code 0 carries an MFBook in obj
 * and becomes a download-finished broadcast with the book name under book_name_key; other codes
 * are ignored.
 */
package com.nordelor.ireader;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
		final IReaderDownLoadService service;

		DownloadHandler(IReaderDownLoadService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MFBook book = (MFBook) msg.obj;
				Intent intent = new Intent(IReaderDownLoadService.downloadFinishAction);
				intent.putExtra("book_name_key", book.getBookName());
				service.getApplication().sendBroadcast(intent);
				break;
			}
		}
		
}
