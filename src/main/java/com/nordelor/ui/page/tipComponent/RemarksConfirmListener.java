/*
 * Confirm button of the note dialog: hands the edited text and stored position to the
 * PageListener, if one was given, then closes the shared dialog.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

class RemarksConfirmListener implements DialogInterface.OnClickListener { //备注确认

	RemarksConfirmListener(RemarksDialog rd){
		owner = rd;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (owner.remarkTarget != null)
			owner.remarkTarget.onNoteChanged(owner.position, owner.input.getText().toString());
		RemarksDialog.dialog.dismiss();
	}
	final RemarksDialog owner;
}
