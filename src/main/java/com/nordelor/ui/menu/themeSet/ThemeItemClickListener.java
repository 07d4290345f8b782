/*
 * Handles a tap on a theme cell. It records the position as the grid's selection. For a themeId 2
 * theme it then opens the mode 2 popup if the theme is downloading and the mode 1 popup if not.
 * Any other theme is applied at once unless the mode 0 popup is showing.
 */
package com.nordelor.ui.menu.themeSet;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.nordelor.book.readerui.ReaderTheme;

class ThemeItemClickListener implements AdapterView.OnItemClickListener
{
  final ThemeGridView gridView;
  private final Context context;

  ThemeItemClickListener(ThemeGridView themeGridView, Context context1)
  {
    gridView = themeGridView;
    context = context1;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,  long id)
  {
    // Set before any branch, so applySelectedTheme and toggleDownload, which read selectedIndex,
    // act on the tapped theme.
    gridView.selectedIndex = position;
    ReaderTheme theme;
    if (gridView.dayMode)
      theme = (ReaderTheme)ThemeRepository.getInstance().dayThemes.get(position);
    else
      theme = (ReaderTheme)ThemeRepository.getInstance().nightThemes.get(position);
    if (theme != null)
    {
      if (theme.themeId == 2)
      {
        if (theme.useCustomBackground)
        {
          if (!ThemeMenuPopup.getInstance(this.context, 2).isShowing())
            ThemeMenuPopup.getInstance(this.context, 2).show2(parent, gridView.instance, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
        
        }
        else if (!ThemeMenuPopup.getInstance(this.context, 1).isShowing())
        {
          ThemeMenuPopup.getInstance(this.context, 1).show2(parent, gridView.instance, view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
        
        }
      }
      else if (!ThemeMenuPopup.getInstance(this.context, 0).isShowing())
      {
        gridView.applySelectedTheme();
      }
    }
  }
}
