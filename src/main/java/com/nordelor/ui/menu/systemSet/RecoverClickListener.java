/*
 * Click handler for restore. Without mounted external storage it shows a toast; otherwise it
 * initializes the shared restore dialog with the page's context and shows it.
 */
package com.nordelor.ui.menu.systemSet;

import android.view.View;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.menu.RestoreDialog;

class RecoverClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    RecoverClickListener( SystemSetPage page )
    {
        this.page = page;
    }

    public void onClick(View view)
    {
        if (!SystemSetPage.isExternalStorageMounted())
        {
            Toast.makeText(page.context, R.string.backup_no_memorycard, 5000).show();
        }
        else
        {
            // init runs before every show so the dialog is always bound to this page's context.
            RestoreDialog.getInstance().init(page.context);
            RestoreDialog.getInstance().showDialog();
        }
    }
}
