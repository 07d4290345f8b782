/*
 * Dialog button listener that quits: it dismisses the dialog first, then calls
 * ActivityLauncher.exitApp with the activity, then finishes that activity.
 */
package com.nordelor.cbbook;

import android.content.DialogInterface;

import com.nordelor.util2.ActivityLauncher;

class ExitDialogListener
		implements DialogInterface.OnClickListener {
    ExitDialogListener(MyBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityLauncher.exitApp(activity);
        activity.finish();
    }

    final MyBookActivity activity;
}
