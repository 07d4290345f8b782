/*
 * Handles the import type dialog's negative button by cancelling the dialog that was clicked, so
 * no scan is started.
 */
package com.nordelor.ui.importdir;

import android.content.DialogInterface;

class CancelListener implements android.content.DialogInterface.OnClickListener {
	final ImportTypeDialog typeDialog;

	CancelListener(ImportTypeDialog typeDialog2) {
		typeDialog = typeDialog2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
