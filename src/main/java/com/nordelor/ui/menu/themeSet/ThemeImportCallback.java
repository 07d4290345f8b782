package com.nordelor.ui.menu.themeSet;

import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.download.DownloadListener;

import java.io.File;

class ThemeImportCallback implements DownloadListener {
   final ThemeImportTask task;
   private final ReaderTheme theme;

   ThemeImportCallback( ThemeImportTask importTask, ReaderTheme readerTheme) {
      task = importTask;
      theme = readerTheme;
   }

 @Override
public void onPosition(int progress) {
      theme.paddingLeft = percent(progress);
   }
   
   @Override
public void onDownloaded(int value) {
      theme.paddingLeft = percent(value);
      task.gridView.settingsPage.messageHandler.sendEmptyMessage(0);
   }

   /** Bytes as a share of the file (0..100), which the theme's ThemeProgressView draws. */
   private int percent(int bytes) {
      int total = theme.font.getTotal();
      return total > 0 ? (int) (bytes * 100L / total) : 0;
   }

   @Override
public void onFinish(String first, String second) {
      File file = new File(theme.fontName + ".td");
      file.renameTo(new File(theme.fontName));
     // The theme's own kind (paddingTop 0 day, 1 night), not the tab shown when it ends.
     ThemeRepository.getInstance().addTheme(this.theme, theme.paddingTop == 0);
     task.gridView.settingsPage.messageHandler.sendEmptyMessage(0);
   }
}
