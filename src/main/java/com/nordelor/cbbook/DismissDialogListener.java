/*
 * Dialog button listener that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.nordelor.cbbook;

import android.content.DialogInterface;

class DismissDialogListener
implements DialogInterface.OnClickListener
{
	DismissDialogListener(MyBookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	final MyBookActivity activity;
}
