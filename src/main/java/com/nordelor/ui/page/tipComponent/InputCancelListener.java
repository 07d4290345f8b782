package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

/**
 * Cancel handler for InputDialog that does nothing, so the callback is never called on cancel.
 */
class InputCancelListener  implements
		android.content.DialogInterface.OnClickListener{
	InputCancelListener(InputDialog newInputDialog) {
		owner = newInputDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
	final InputDialog owner;
}
