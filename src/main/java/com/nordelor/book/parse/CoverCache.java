/*
 * Stores book covers as image files named by book id in a covers directory under the app's root
 * path, through one lazily created instance. Saving also records in the store whether the cover
 * was written. Clearing empties the directory but keeps it.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;

import com.nordelor.book.env.ClockUtil;
import com.nordelor.book.env.FileUtil;
import com.nordelor.book.reader.ReaderController;

import java.io.File;

public class CoverCache
{
    static CoverCache instance;
    static final String coverDir;
    
    static {
        // Fixed once when the class loads, so the StorageUtil directories that
        // ClockUtil.getRootPath reads must already hold their values by then.
        coverDir = ClockUtil.getRootPath() + "/covers/";
        CoverCache.instance = null;
    }
    
    private CoverCache() {
        super();
        // Creates the directory and any missing parents, so saves through the instance have a
        // place to write.
        final File file = new File(CoverCache.coverDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }
    
    public static CoverCache getInstance() {
        if (CoverCache.instance == null) {
            CoverCache.instance = new CoverCache();
        }
        return CoverCache.instance;
    }
    
    private String coverPath(final int n) {
        // Book 42 maps to coverDir followed by 42.cover.
        return CoverCache.coverDir + n + ".cover";
    }
    
    public void deleteCover(final int n) {
        final File file = new File(this.coverPath(n));
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
    
    public Bitmap loadCover(final int n) {
        return BookFileUtil.loadBitmap(this.coverPath(n));
    }
    
    public void saveCover(final int n, final Bitmap bitmap) {
        // The store's scrollTo records the book's cover load state: 1 when the cover is saved,
        // 2 when saving failed (0, not yet tried, is what the shelf queues for extraction).
        if (BookFileUtil.saveBitmap(bitmap, this.coverPath(n))) {
            ReaderController.getInstance().store.scrollTo(n, 1);
        }
        else {
            ReaderController.getInstance().store.scrollTo(n, 2);
        }
    }
    
    public void clearCovers() {
        // Only the contents are deleted. The directory stays, because it is created only when the
        // instance is built.
        FileUtil.deleteContents(new File(CoverCache.coverDir));
    }
}
