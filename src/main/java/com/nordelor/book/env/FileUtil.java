/*
 * Deletes files and directory trees, recursing only when File.delete fails, as it does on a
 * non-empty directory. deleteContents empties a directory but keeps it, and deleteRecursive
 * removes the directory too. Failed deletions are not reported.
 */
package com.nordelor.book.env;

import java.io.File;

public class FileUtil
{
    public static void deleteContents(final File file) {
        if (file.isDirectory()) {
            final File[] listFiles = file.listFiles();
            for (int length = listFiles.length, i = 0; i < length; ++i) {
                final File file2 = listFiles[i];
                // A child that is a non-empty directory is emptied and then removed by
                // deleteRecursive.
                if (!file2.delete()) {
                    deleteRecursive(file2);
                }
            }
        }
    }
    
    public static void deleteRecursive(final File file) {
        if (file.isDirectory()) {
            final File[] listFiles = file.listFiles();
            for (int length = listFiles.length, i = 0; i < length; ++i) {
                final File file2 = listFiles[i];
                if (!file2.delete()) {
                    deleteRecursive(file2);
                }
            }
        }
        // A plain file passed in is deleted here directly, since only directories are listed.
        file.delete();
    }
}
