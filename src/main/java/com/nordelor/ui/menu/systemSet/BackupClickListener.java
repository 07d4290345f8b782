/*
 * Starts a database backup from the settings page. On a click it checks for external storage,
 * builds a timestamped backup file name, and asks for confirmation in a dialog. The dialog's
 * confirm button hands that name to BackupConfirmListener, and its cancel button does nothing.
 */
package com.nordelor.ui.menu.systemSet;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BackupManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class BackupClickListener implements View.OnClickListener {
    final SystemSetPage page;

    BackupClickListener(SystemSetPage systemSetPage) {
        page = systemSetPage;
    }

    @Override
	public void onClick(View v)
    {
        //如果没有SD卡
    	if(!SystemSetPage.isExternalStorageMounted())
    	{
    		// Without mounted external storage the click ends here and no dialog is shown.
    		Toast.makeText(page.context, R.string.backup_no_memorycard, 5000).show();
    		return;
    	}
    	Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The pattern yyyyMMddHHmmss gives a 14-digit stamp to the second, so backup names sort by
        // time and differ whenever they are made in different seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final String backupFileName = "backup"+sdf.format(calendar.getTime())+".db";
         //弹出一个信息框，询问是否导出到备份文件
         String backupMsg = String.format(page.getResources().getString(R.string.backup_export_tofile),BackupManager.backupDir+"/"+backupFileName);
         new AlertDialog.Builder(page.context).setTitle(R.string.backup_confirm).setMessage(backupMsg)
         .setPositiveButton(page.context.getString(R.string.enter),new BackupConfirmListener(this,backupFileName))
         .setNegativeButton(page.context.getString(R.string.cancel),new BackupCancelListener(this))
         .show();             
    }
}
