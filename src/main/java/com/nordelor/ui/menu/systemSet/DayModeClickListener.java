/*
 * Click handler for the day-theme button. It closes an open theme popup, sets the page's dayMode
 * flag, reloads the theme grid with the day themes, and restyles both mode buttons and labels so
 * day shows as selected.
 */
package com.nordelor.ui.menu.systemSet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.ui.menu.themeSet.ThemeMenuPopup;

class DayModeClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    private final Drawable activeDrawable;

    private final Drawable inactiveDrawable;

    DayModeClickListener(SystemSetPage page, Drawable activeDrawable,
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
        // The flag is written before the reload so the page and the grid agree on which theme set
        // is showing.
        page.dayMode = true;
        page.themeGrid.loadThemes(page.dayMode);
        page.dayModeButton.setBackgroundDrawable(activeDrawable);
        // The night listener uses the same two label colors with their roles swapped.
        page.dayModeText.setTextColor(0xff2274b9);
        page.nightModeButton.setBackgroundDrawable(inactiveDrawable);
        page.nightModeText.setTextColor(0xff626262);
    }
}
