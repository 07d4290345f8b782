/*
 * Cancel-button handler for the restore dialog that only dismisses it, leaving the selection and
 * backup files untouched.
 */
package com.nordelor.ui.menu;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class RestoreCancelListener implements OnClickListener {
	
	final RestoreDialog owner;
	RestoreCancelListener(RestoreDialog dialog){
    	owner = dialog;
    }

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
