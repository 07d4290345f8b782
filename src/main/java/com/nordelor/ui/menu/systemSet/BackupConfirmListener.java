/*
 * Runs the backup when the confirm dialog's positive button is pressed, passing the timestamped
 * file name that BackupClickListener built to BackupManager.
 */
package com.nordelor.ui.menu.systemSet;

import android.content.DialogInterface;

import com.nordelor.bookdb.BackupManager;

class BackupConfirmListener implements DialogInterface.OnClickListener {
    final BackupClickListener backupClick;
    
    private final String backupFileName;

    BackupConfirmListener(BackupClickListener listener, String str) {
        backupClick = listener;
        backupFileName = str;
    }

    @Override
	public void onClick(DialogInterface dialog, int whichButton)
    {
        //备份数据库
    	BackupManager.getInstance().backup(backupFileName);
    }
}
