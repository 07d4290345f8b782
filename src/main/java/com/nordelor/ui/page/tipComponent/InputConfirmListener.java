/*
 * Routes the input dialog's confirm button to InputDialog.onConfirm, which hands the typed text
 * on.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

class InputConfirmListener implements DialogInterface.OnClickListener {
	InputConfirmListener(InputDialog inputDialog) {
		owner = inputDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.onConfirm();
	}
	final InputDialog owner;
}
