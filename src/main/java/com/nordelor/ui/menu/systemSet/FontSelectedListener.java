/*
 * Spinner listener that maps the chosen item to a font path, applies that font to the reader and
 * the preview text, and saves all settings.
 */
package com.nordelor.ui.menu.systemSet;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookDatabase;

class FontSelectedListener implements AdapterView.OnItemSelectedListener
{
    final SystemSetPage page;

    FontSelectedListener(SystemSetPage page)
    {
        this.page = page;
    }

    /**
     * Example: position 3 selects fontPaths.get(2), while position 0 passes null, which selectFont
     * treats as the default font.
     */
    public void onItemSelected(AdapterView adapterView, View view, int position,
            long l)
    {
        // item 0 is the system font
        if (position == 0)
            page.selectFont(null);
        else
            page.selectFont((String) page.fontPaths.get(position - 1));

        // Must follow selectFont, because selectFont is what puts the new typeface into
        // ThemeRepository.
        page.applyPreviewFont();
        BookDatabase.getInstance().saveAllSettings();
    }

    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
