/*
 * Cancelable progress dialog that keeps Repaintable listeners keyed by task id; showProgress
 * records the running task so ProgressCancelListener can refresh that task's listener.
 */
package com.nordelor.ui.page.tipComponent;

import android.app.ProgressDialog;
import android.content.Context;

import com.nordelor.book.readerui.Repaintable;

import java.util.HashMap;
import java.util.Map;

public class ProgressTaskDialog extends ProgressDialog {
	Map listeners;
	int taskId;

	public ProgressTaskDialog(Context context) {
		super(context);
		listeners = new HashMap();
		setCancelable(true);
		setOnCancelListener(new ProgressCancelListener(this));
	}

	public void putListener(int taskId, Repaintable listener) {
		// Null listeners are skipped; a second put for the same id replaces the first.
		if (listener != null)
			listeners.put(new Integer(taskId), listener);
	}

	public void showProgress(int taskId, String title, String content) {
		this.taskId = taskId;
		this.setTitle(title);
		this.setMessage(content);
		show();
	}
}
