/*
 * Dialog button handler that reads a checkbox's state when the button is pressed and passes it,
 * with the activity's static selectedPosition, to the bookcase page's openBookItem.
 */
package com.nordelor.cbbook;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckBoxConfirmListener implements DialogInterface.OnClickListener {
    final MyBookActivity activity;
    private final CheckBox checkBox;
    CheckBoxConfirmListener(MyBookActivity activity,CheckBox checkBox) {
        this.activity=activity;

        this.checkBox = checkBox;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Removes the book at MyBookActivity.selectedPosition, and its file when the box is checked.
        boolean checked = checkBox.isChecked();
        
        // The box is read only at click time, so whatever the user last toggled before confirming
        // decides the flag passed here.
        MyBookActivity.mainScreen.bookcasePage.openBookItem(MyBookActivity.selectedPosition,checked);
    }
}
