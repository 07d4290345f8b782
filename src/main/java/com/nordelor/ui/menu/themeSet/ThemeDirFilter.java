/*
 * Accepts names ending in .td; ThemeRepository uses it to find and delete those files in the theme
 * directory.
 */
package com.nordelor.ui.menu.themeSet;

import java.io.File;
import java.io.FilenameFilter;

class ThemeDirFilter implements FilenameFilter {
   final ThemeRepository repository;

   ThemeDirFilter( ThemeRepository themeRepository) {
      repository = themeRepository;
   }

   @Override
public boolean accept(File dir, String filename) {
      return filename.endsWith(".td");
   }
}
