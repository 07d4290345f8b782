/*
 * Click handler for the scroll option. It records page-turn mode 1 on the page and in
 * ReaderSettings and shows its selector mark; saveSettings later switches the reader.
 */
package com.nordelor.ui.menu.systemSet;

import android.view.View;

import com.nordelor.book.env.ReaderSettings;

class ScrollClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    ScrollClickListener( SystemSetPage page )
    {
        this.page = page;
    }

    public void onClick(View view)
    {
        page.flipMode = 1;
        page.setFlipMode(page.flipMode);
        ReaderSettings.pageTurnMode = page.flipMode;
    }
}
