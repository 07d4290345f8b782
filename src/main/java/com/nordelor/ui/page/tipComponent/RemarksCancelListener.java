/*
 * Cancel button of the note dialog: closes the shared static dialog without passing the text
 * anywhere.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

class RemarksCancelListener implements DialogInterface.OnClickListener {//备注取消

	RemarksCancelListener(RemarksDialog rd) {
		owner = rd;
	}

	public void onClick(DialogInterface dialog, int which) {
		RemarksDialog.dialog.dismiss();
	}

	final RemarksDialog owner;
}
