/*
 * Dialog button listener whose onClick is empty, so the button adds no behavior beyond what the
 * dialog does on its own.
 */
package com.nordelor.cbbook;

import android.content.DialogInterface;

class MainScreenDismissListener implements DialogInterface.OnClickListener {
    final MainScreen screen;
    MainScreenDismissListener(MainScreen screen){
        this.screen=screen;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
