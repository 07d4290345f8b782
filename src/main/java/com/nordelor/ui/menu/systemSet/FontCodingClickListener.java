/*
 * Click handler that opens a new encoding dialog and keeps it on the page, where saveSettings
 * later finds it to save the chosen charset.
 */
package com.nordelor.ui.menu.systemSet;

import android.view.View;

import com.nordelor.ui.page.tipComponent.EncodingDialog;

class FontCodingClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    FontCodingClickListener( SystemSetPage page )
    {
        this.page = page;
    }

    public void onClick(View view)
    {
        page.tipDialog = new EncodingDialog(page.context);
        page.tipDialog.showDialog();
    }
}
