package com.nordelor.cbbook;

import android.content.DialogInterface;

import com.nordelor.book.env.ReaderSettings;

class CancelDialogListener
implements DialogInterface.OnClickListener
{
	CancelDialogListener(MyBookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// "我不取消": the reader pages by scrolling, which works with forced GPU rendering.
		dialog.dismiss();
		ReaderSettings.pageTurnMode = 1;
	}
	final MyBookActivity activity;
}
