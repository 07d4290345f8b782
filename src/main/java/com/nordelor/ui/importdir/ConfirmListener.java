/*
 * Handles the import type dialog's positive button. It reads which file-type boxes are ticked,
 * then either shows a short toast when none are or starts a full scan in the browser with the
 * chosen type codes.
 */
package com.nordelor.ui.importdir;

import android.content.DialogInterface;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.DirBrowser;

class ConfirmListener implements android.content.DialogInterface.OnClickListener {
	final ImportTypeDialog typeDialog;

	ConfirmListener(ImportTypeDialog typeDialog2) {
		typeDialog = typeDialog2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		typeDialog.collectSelectedTypes();
		// collectSelectedTypes sets null when nothing is ticked, so the null test is the case that
		// normally fires.
		if (typeDialog.selectedTypes == null
				|| typeDialog.selectedTypes.length == 0) {
			Toast.makeText(DirBrowser.getInstance(),
					R.string.import_no_filetype_sel, Toast.LENGTH_SHORT).show();
		} else {
			DirBrowser.getInstance().startFullScan(typeDialog.selectedTypes);
		}
	}
}
