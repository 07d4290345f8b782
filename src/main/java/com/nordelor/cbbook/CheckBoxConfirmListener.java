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
        // Saves the box state under MyBookActivity.settingKey, whichever button was pressed.
        boolean checked = checkBox.isChecked();
        
        MyBookActivity.screen.bookcasePage.saveSetting(MyBookActivity.settingKey,checked);
    }
}
