/*
 * Forwards a press of the confirm button to the owning ConfirmDialog's runPrimaryAction; the
 * button index is not used.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

class ConfirmPositiveListener implements DialogInterface.OnClickListener {
	ConfirmPositiveListener(ConfirmDialog confirmDialog) {
		owner = confirmDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.runPrimaryAction();
	}
	final ConfirmDialog owner;
}
