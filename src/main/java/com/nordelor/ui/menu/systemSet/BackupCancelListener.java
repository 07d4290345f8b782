/*
 * Handles the backup dialog's cancel button; onClick is empty, so cancelling only lets the dialog
 * close and writes nothing.
 */
package com.nordelor.ui.menu.systemSet;

import android.content.DialogInterface;

class BackupCancelListener implements DialogInterface.OnClickListener {
    final BackupClickListener backupClick;

    BackupCancelListener(BackupClickListener listener) {
        backupClick = listener;
    }

    @Override
	public void onClick(DialogInterface dialog, int whichButton)
    {
    }
}
