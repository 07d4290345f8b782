/*
 * Handler the page exposes as messageHandler. Message 0 refreshes the theme grid, message 1
 * invalidates it so it is redrawn, and any other code is ignored.
 */
package com.nordelor.ui.menu.systemSet;

import android.os.Handler;
import android.os.Message;

class GridRefreshHandler extends Handler
{
    final SystemSetPage page;

    GridRefreshHandler( SystemSetPage page )
    {
        this.page = page;
    }

    @Override
    public void handleMessage( Message message )
    {
        switch ( message.what )
        {
            case 0:
                page.themeGrid.refresh();
                break;
            case 1:
                page.themeGrid.invalidate();
                break;
        }
    }
}
