/*
 * Confirm-button handler that restores the backup at the dialog's selected index, passing only the
 * file name to BackupManager, then closes the dialog, refreshes the book pages and posts message
 * 33 to the main screen.
 */
package com.nordelor.ui.menu;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.bookdb.BackupManager;
import com.nordelor.ui.page.BookManager;

import java.io.File;

class RestoreConfirmListener implements OnClickListener {
	final RestoreDialog owner;
	RestoreConfirmListener(RestoreDialog dialog){
    	owner = dialog;
    }
	public void onClick(DialogInterface dialog, int which) {
		File file = owner.backupFiles[owner.selectedIndex];
		if (file != null) {
			BackupManager.getInstance().restore(file.getName());
			dialog.dismiss();
			// reload the book list and notify the main activity
			BookManager.getInstance().refreshPages();
			MyBookActivity.mainScreen.postMessage(33);
		}
	}

}
