/*
 * Grid of reader themes on the settings page. setup installs the item click listener, and
 * loadThemes picks the day or night list from ThemeRepository and binds a new ThemeAdapter.
 * Clicks, refresh and selection all depend on both having run. Selecting a theme writes its number
 * to ReaderSettings. toggleDownload starts or stops a background ThemeImportTask, whose progress
 * the cells show after each refresh.
 */
package com.nordelor.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.ui.menu.systemSet.SystemSetPage;

import java.io.File;
import java.util.ArrayList;

public class ThemeGridView extends GridView
{
  /**
   * Assigned by each constructor call, so it refers to the most recently created grid;
   * ThemeItemClickListener passes it to the popup.
   */
  public static ThemeGridView instance;
  public static String themeDir;
  boolean dayMode;
  ArrayList themes;
  private ThemeAdapter adapter;
  private boolean consumedTouch = false;
  private Context context;
  Matrix scaleMatrix = new Matrix();
  /**
   * Index of the last tapped cell, written by ThemeItemClickListener and read by
   * applySelectedTheme and currentTheme.
   */
  int selectedIndex = 0;
  SystemSetPage settingsPage;

  static
  {
    themeDir = File.separator + "sdcard/GOBook/ReadTheme";
  }

  public ThemeGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    instance = this;
  }

  public void setup(SystemSetPage page, Context context)
  {
    this.context = context;
    this.settingsPage = page;
    setOnItemClickListener(new ThemeItemClickListener(this, this.context));
  }

  public void applySelectedTheme()
  {
    // Stores the theme's lineSpacing, which is its number, not the list index; refresh then moves
    // the selection mark to that cell.
    if (this.dayMode)
      ReaderSettings.dayThemeId = ((ReaderTheme)ThemeRepository.getInstance().dayThemes.get(this.selectedIndex)).lineSpacing;
    else
      ReaderSettings.nightThemeId = ((ReaderTheme)ThemeRepository.getInstance().nightThemes.get(this.selectedIndex)).lineSpacing;
    refresh();
  }

  private ReaderTheme currentTheme()
  {
    ReaderTheme theme;
    if (this.dayMode)
      theme = (ReaderTheme)ThemeRepository.getInstance().dayThemes.get(this.selectedIndex);
    else
      theme = (ReaderTheme)ThemeRepository.getInstance().nightThemes.get(this.selectedIndex);
    return theme;
  }

  public void toggleDownload()
  {
    ReaderTheme theme = currentTheme();
    // useCustomBackground acts as the downloading flag: a second toggle clears it and stops the
    // DownloadTask that ThemeImportTask kept in font.
    if (!theme.useCustomBackground)
    {
      theme.useCustomBackground = true;
      startDownload(theme, new File(themeDir));
    }
    else
    {
      theme.useCustomBackground = false;
      if (theme.font != null)
        theme.font.stop();
    }
  }

  public void startDownload(ReaderTheme theme, File file)
  {
    new Thread(new ThemeImportTask(this, theme, file)).start();
  }

  /**
   * adapter is created only in loadThemes, which must have run before this is called.
   */
  public void refresh()
  {
    this.adapter.notifyDataSetChanged();
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean result = true;
    switch (event.getAction())
    {
    case 0: //MotionEvent.ACTION_DOWN
      // A press while the popup is showing only closes it and returns true, so this touch produces
      // no item click.
      if ( ThemeMenuPopup.getInstance(this.context, ThemeMenuPopup.themeMode).isShowing())
      {
        this.consumedTouch = result;
        ThemeMenuPopup.getInstance(this.context, ThemeMenuPopup.themeMode).dismiss();
        return result;
      }
      this.consumedTouch = false;
      if (!this.consumedTouch)
        break;
      return result;

    case 1: //MotionEvent.ACTION_UP
    case 2: //MotionEvent.ACTION_MOVE
      break;
    default:
        return super.onTouchEvent(event);
    }
    //弹出菜单关闭后，本次触摸的后续事件都被消费
    if (this.consumedTouch)
    {
      return result;
    }
    return super.onTouchEvent(event);
  }

  public void loadThemes(boolean dayMode)
  {
    this.dayMode = dayMode;
    if (this.dayMode)
      this.themes = ThemeRepository.getInstance().dayThemes;
    else
      this.themes = ThemeRepository.getInstance().nightThemes;
    this.adapter = new ThemeAdapter(this, getContext());

    setAdapter(this.adapter);
  }
}
