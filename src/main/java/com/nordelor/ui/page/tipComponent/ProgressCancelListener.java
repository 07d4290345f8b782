/*
 * When the progress dialog is cancelled, refreshes the Repaintable registered under its current
 * task id. Unless the current page holder is of type 2, it also posts message 33 to the main
 * screen. An id with no listener does nothing.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

import com.nordelor.ui.page.BookManager;
import com.nordelor.book.readerui.Repaintable;
import com.nordelor.cbbook.MyBookActivity;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
	ProgressCancelListener(ProgressTaskDialog progressTaskDialog) {
		owner = progressTaskDialog;
	}

	public void onCancel(DialogInterface dialog) {
		Repaintable listener = (Repaintable) owner.listeners.get(new Integer(owner.taskId));
		if (listener != null) {
			listener.refresh();
			if (BookManager.getInstance().getCurrent().getType() != 2) {
				MyBookActivity.mainScreen.postMessage(33);
			}
		}
	}
    final ProgressTaskDialog owner;
}
