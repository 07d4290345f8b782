package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;

class ConfirmKeyListener implements DialogInterface.OnKeyListener {
	ConfirmKeyListener(ConfirmDialog confirmDialog) {
		owner = confirmDialog;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// With forceUpdate set, any key event exits the app and is consumed; otherwise keys go on
		// as normal.
		if (ReaderSettings.forceUpdate) {
			MyBookActivity.getInstance().exitApp();
			return true;
		} else {
			return false;
		}
	}
	final ConfirmDialog owner;
}
