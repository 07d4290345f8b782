/*
 * Downloads one theme package on the thread that ThemeGridView.startDownload starts, and reports
 * progress and completion to a ThemeImportCallback. The DownloadTask is stored in the theme so
 * toggleDownload can stop it. fontName records the final path, and the callback renames the
 * finished .td file to that path.
 */
package com.nordelor.ui.menu.themeSet;

import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.download.DownloadRequest;
import com.nordelor.download.DownloadTask;

import java.io.File;

class ThemeImportTask implements Runnable {
   final ThemeGridView gridView;
   private final ReaderTheme theme;
   private final File file;

   ThemeImportTask(ThemeGridView themeGridView,  ReaderTheme readerTheme, File targetDir) {
      gridView = themeGridView;
      theme = readerTheme;
      file = targetDir;
   }

   @Override
public void run() {
      try {
         theme.useCustomBackground = true;
         DownloadRequest request = new DownloadRequest(theme.pageLabel, file, null, ThemeGridView.themeDir, 0,1);
         DownloadTask downloadTask = new DownloadTask(MyBookActivity.getInstance(), request);
         theme.font = downloadTask;
         theme.fontName = file + File.separator + downloadTask.getName();
         downloadTask.download(new ThemeImportCallback(this, theme));
      } catch (Exception e) {
         e.printStackTrace();
         // Any failure clears the downloading flag, so the next toggle starts a fresh download.
         theme.useCustomBackground = false;
      }
   }
}
