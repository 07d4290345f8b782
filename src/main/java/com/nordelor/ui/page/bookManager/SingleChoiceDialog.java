/*
 * Wraps an AlertDialog that lists the given strings with radio buttons through ChoiceAdapter. The
 * last built dialog is kept in a static field, so show only builds a new one when none is showing.
 */
package com.nordelor.ui.page.bookManager;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

public class SingleChoiceDialog {
	Context context;

	ArrayList items = new ArrayList();
	private String title;
	int checkedIndex = 0;
	private ChoiceAdapter adapter;
	/**
	 * Shared by all instances; SingleChoiceClickListener dismisses it after a choice.
	 */
	static AlertDialog dialog = null;

	public SingleChoiceDialog(Context context, String title, ArrayList count,
			int checkid) {
		this.context = context;
		this.items = count;
		this.title = title;
		adapter = new ChoiceAdapter(this);
		// checkid is 1-based: checkid 1 checks row 0, and checkid 0 gives -1, which checks no row.
		this.checkedIndex = checkid - 1;
	}

	public void show() {
		// A tap while a dialog is already up does nothing, so two dialogs never stack.
		if (dialog == null || !dialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle(title);
			builder.setSingleChoiceItems(adapter, checkedIndex,
					new SingleChoiceClickListener(this));
			dialog = builder.create();
			dialog.show();
		}
	}
}
