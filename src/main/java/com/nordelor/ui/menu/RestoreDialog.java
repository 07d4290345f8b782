/*
 * Singleton restore picker. init lists the .db files in BackupManager.backupDir, creating the
 * directory if absent, and builds a single-choice ListView over FileListAdapter inside an
 * AlertDialog with confirm and cancel buttons. The helper listener and adapter classes read and
 * write this object's package-private fields directly, so backupFiles and selectedIndex are shared
 * state. init must run before showDialog, which shows a toast instead of the dialog when no
 * backups exist.
 */
package com.nordelor.ui.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.bookdb.BackupManager;

import java.io.File;

public class RestoreDialog {
	
	Context context;
	LayoutInflater inflater;
	ListView listView;
	BaseAdapter adapter;
	File[] backupFiles = null;
	/**
	 * Set to 0 by init, so confirming without tapping a row restores the first listed file.
	 */
	int selectedIndex = 0;
	
	public static RestoreDialog instance = null;
	AlertDialog dialog;
	
	public static RestoreDialog getInstance() {
		if (instance == null) {
			instance = new RestoreDialog();
		}
		return instance;
	}
	
	private RestoreDialog() {}

	public void init(Context ctx) {
		this.context = ctx;
		File f = new File(BackupManager.backupDir);
		if(!f.exists()) f.mkdir();
		backupFiles  = f.listFiles(new DbFileFilter(this));
		// listFiles gives null when the path is not a readable directory; an empty array keeps
		// getCount and showDialog working.
		if (backupFiles == null) backupFiles = new File[0];
		selectedIndex = 0;
		inflater = LayoutInflater.from(context);
		adapter = new FileListAdapter(this);
		listView = new ListView(ctx);
		
		listView.setAdapter(adapter);
		listView.setSelection(0);	
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(Color.DKGRAY));
		listView.setDividerHeight(1);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// Row taps update selectedIndex and refresh the radio buttons through the adapter.
		listView.setOnItemClickListener(new RestoreItemClickListener(this));
		
		dialog = new AlertDialog.Builder(ctx)
		.setTitle(R.string.backup_choose_recoverfile)
		.setView(listView)
		.setPositiveButton(ctx.getString(R.string.enter), new RestoreConfirmListener(this))
		.setNegativeButton(ctx.getString(R.string.cancel), new RestoreCancelListener(this))
		.create();
	}
	
	public void showDialog() {
		// Does nothing until init has built the dialog.
		if (dialog != null) {			
			if (backupFiles.length == 0) {
				Toast.makeText(MyBookActivity.getInstance(),
						R.string.backup_file_not_exist, 3000).show();
				// An already open dialog is closed when the list is now empty.
				if (dialog.isShowing())
					dialog.dismiss();
			} else {
				setFullscreen(false);
				dialog.show();
			}
		}
	}
	
	// true clears the fullscreen flag of the dialog window, false sets it
	public void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
