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
      theme.paddingLeft = progress;
   }
   
   @Override
public void onDownloaded(int value) {
   }

   @Override
public void onFinish(String first, String second) {
      File localFile = new File(theme.fontName + ".td");
      localFile.renameTo(new File(theme.fontName));
     ThemeRepository.getInstance().addTheme(this.theme, task.gridView.dayMode);
     task.gridView.settingsPage.messageHandler.sendEmptyMessage(0);
   }
}
