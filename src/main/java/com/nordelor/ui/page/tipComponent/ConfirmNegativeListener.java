/*
 * Forwards a press of the dialog's second button to the owning ConfirmDialog's runSecondaryAction,
 * ignoring the button index.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

class ConfirmNegativeListener implements DialogInterface.OnClickListener {
	ConfirmNegativeListener(ConfirmDialog confirmDialog) {
	  owner = confirmDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.runSecondaryAction();
	}
	final ConfirmDialog owner;
}
