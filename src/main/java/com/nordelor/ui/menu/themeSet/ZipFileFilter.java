/*
 * Accepts only names ending in .zip, the form theme packages take in the theme directory.
 */
package com.nordelor.ui.menu.themeSet;

import java.io.File;
import java.io.FilenameFilter;

class ZipFileFilter implements FilenameFilter {
   @Override
public boolean accept(final File dir, final String filename) {
      return filename.endsWith(".zip");
   }
}
