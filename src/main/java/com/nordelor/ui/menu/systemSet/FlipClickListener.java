/*
 * Click handler for the flip option. It records page-turn mode 0 on the page and in ReaderSettings
 * and shows its selector mark; saveSettings later switches the reader.
 */
package com.nordelor.ui.menu.systemSet;

import android.view.View;

import com.nordelor.book.env.ReaderSettings;

class FlipClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    FlipClickListener( SystemSetPage page )
    {
        this.page = page;
    }

    public void onClick(View view)
    {
        page.flipMode = 0;
        page.setFlipMode(page.flipMode);
        ReaderSettings.pageTurnMode = page.flipMode;
    }
}
