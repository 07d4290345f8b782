package com.nordelor.bookstore.download;

import android.os.Environment;

import java.io.File;

/**
 * External storage helpers of the download manager. Download folders are built as
 * getStorageRoot() + "/GOBook/bookstore/", so the root carries no trailing slash.
 */
public class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null while no external storage is mounted, so no download is added.
     */
    public static String getStorageRoot() {
        if (!isStorageMounted()) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Creates the folder and its missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String dir) {
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }
}
