/*
 * Posted to the UI thread by RequestManager, it builds the connecting dialog into the manager's
 * progressDialog field, with the manager as its cancel listener.
 */
package com.nordelor.net;

import android.app.ProgressDialog;
import android.content.res.Resources;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class ProgressTask implements Runnable {
	final RequestManager manager;
	
	ProgressTask(RequestManager m) {
		manager = m;
	}
	
  @Override
  public void run() {
  	// detach may have cleared activity before this task runs.
  	if(RequestManager.activity != null) {
  		Resources resources = RequestManager.activity.getResources();
  		manager.progressDialog = new ProgressDialog(RequestManager.activity);
  		manager.progressDialog.setOnCancelListener(manager);
  		manager.progressDialog.setMessage(resources.getString(R.string.bookstore_net_connecting));
  		manager.progressDialog.show();
  	}
  }
}
