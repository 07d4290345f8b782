/*
 * Dialog button listener with an empty onClick, so pressing the button runs no code of its own.
 */
package com.nordelor.cbbook;

import android.content.DialogInterface;

class MyBookDismissListener implements DialogInterface.OnClickListener {
    final MyBookActivity activity;
    MyBookDismissListener(MyBookActivity activity){
        this.activity=activity;

    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
