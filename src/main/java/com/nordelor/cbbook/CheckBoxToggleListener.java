/*
 * Click listener that flips a checkbox's checked state on each click, so a view other than the box
 * itself can act as its toggle.
 */
package com.nordelor.cbbook;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxToggleListener implements View.OnClickListener {
    final MyBookActivity activity;
    private final CheckBox checkBox;
    CheckBoxToggleListener(MyBookActivity activity,CheckBox checkBox) {
        this.activity=activity;
        this.checkBox = checkBox;
    }

    public void onClick(View v) {
        // Two clicks in a row return the box to its starting state.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }
}
