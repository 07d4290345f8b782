/*
 * When a row of the single-choice dialog is tapped, filters the book manager by the tapped row
 * index and then closes the dialog kept in SingleChoiceDialog's static field.
 */
package com.nordelor.ui.page.bookManager;

import android.content.DialogInterface;

import com.nordelor.cbbook.MyBookActivity;

class SingleChoiceClickListener implements DialogInterface.OnClickListener {
	final SingleChoiceDialog dialog;
	
	SingleChoiceClickListener(SingleChoiceDialog singleChoiceDialog) {
		dialog = singleChoiceDialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.filterByGroup(which);
		// Dismisses the static SingleChoiceDialog.dialog, not the DialogInterface passed in.
		SingleChoiceDialog.dialog.dismiss(); // 关闭dialog
	}
}
