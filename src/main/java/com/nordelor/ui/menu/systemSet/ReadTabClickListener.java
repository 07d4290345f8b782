/*
 * Click handler for the theme tab. It closes an open theme popup, sets both tab backgrounds from
 * the drawables SystemSetPage passed in, and swaps the tab container over to the read page that
 * holds the theme grid.
 */
package com.nordelor.ui.menu.systemSet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.ui.menu.themeSet.ThemeMenuPopup;

class ReadTabClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    private final Drawable activeDrawable;

    private final Drawable inactiveDrawable;

    ReadTabClickListener(SystemSetPage page, Drawable activeDrawable,
                         Drawable inactiveDrawable)
    {
        this.page = page;
        this.activeDrawable = activeDrawable;
        this.inactiveDrawable = inactiveDrawable;
    }

    public void onClick(View view)
    {
        if (ThemeMenuPopup.getInstance(page.context, ThemeMenuPopup.themeMode).isShowing())
        {
            ThemeMenuPopup.getInstance(page.context, ThemeMenuPopup.themeMode).dismiss();
        }
        page.basicTabButton.setBackgroundDrawable(activeDrawable);
        page.readTabButton.setBackgroundDrawable(inactiveDrawable);
        // Clearing first is needed because a view that is still attached cannot be added a second
        // time, which would happen on repeated clicks.
        page.tabContainer.removeAllViews();
        page.tabContainer.addView(page.readPage);
    }
}
