/*
 * Click handler for the night-theme button. It closes an open theme popup, clears the page's
 * dayMode flag, reloads the theme grid with the night themes, and recolors both labels so night
 * shows as selected.
 */
package com.nordelor.ui.menu.systemSet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.ui.menu.themeSet.ThemeMenuPopup;

class NightModeClickListener implements View.OnClickListener
{
    final SystemSetPage page;

    private final Drawable activeDrawable;

    private final Drawable inactiveDrawable;

    NightModeClickListener(SystemSetPage page, Drawable activeDrawable,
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
        page.dayMode = false;
        page.themeGrid.loadThemes(page.dayMode);
        // The active drawable goes on the day button and the inactive one on the night button, as
        // in the day listener; SystemSetPage hands this listener its drawables in the other roles.
        page.dayModeButton.setBackgroundDrawable(activeDrawable);
        page.dayModeText.setTextColor(0xff626262);
        page.nightModeButton.setBackgroundDrawable(inactiveDrawable);
        page.nightModeText.setTextColor(0xff2274b9);
    }
}
