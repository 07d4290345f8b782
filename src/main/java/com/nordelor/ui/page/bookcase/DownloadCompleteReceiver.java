/*
 * Listens for the download service's finish broadcast, then re-applies the bookcase's current
 * viewStyle through setViewStyle with true; other actions are ignored.
 */
package com.nordelor.ui.page.bookcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.ireader.IReaderDownLoadService;

class DownloadCompleteReceiver extends BroadcastReceiver {

	final Page_bookcase bookcase;

	DownloadCompleteReceiver(Page_bookcase bookcase)
	{
		super();
		this.bookcase = bookcase;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(IReaderDownLoadService.downloadFinishAction))
			bookcase.setViewStyle(Page_bookcase.viewStyle, true);
	}
}
