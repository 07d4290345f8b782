/*
 * Base for book parsers: subclasses open a book file, give its chapter index and content blocks,
 * render images and covers, and step between blocks. The static create picks a subclass from a
 * numeric format, which getFormatFromName derives from the extension. Each book keeps its data in
 * a per-book directory under the books root, which the constructor creates and deleteBook removes.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;

import com.nordelor.book.env.ClockUtil;
import com.nordelor.book.env.FileUtil;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.ChapterIndex;
import com.nordelor.book.parse.data.TypedValue;

import java.io.File;

/**
 * 图书解析器基类.
 * 负责处理图书的打开\关闭，章节信息获取，段落内容提取
 */
public abstract class BookParser {
    protected final static String booksRoot =ClockUtil.getRootPath()+"/books";
    public int bookId;
    public int format;
    public String filePath;

    int currentIndex = -1;
    String extra = "";
    /**
     * Last failure while opening the book file: 1 unsupported encoding, 2 security, 3 not found,
     * 4 I/O; 0 when none.
     */
    protected int errorCode = 0;

    public abstract void open();
    public abstract void close();

    public abstract boolean isValid();
    public abstract boolean isOpenable();

    public abstract ChapterIndex getContents();
    public abstract BlockInfo getChapterItem(int chapterId, int index);
    public abstract BlockInfo getItem(int chapterId, int index);
    public abstract String getText(int start, int end);
    public abstract Bitmap renderRegion(TypedValue rartOrUrl,int width, int height, int quality, int nBackground);

    public abstract void release();
    public abstract boolean isChapterStart(BlockInfo item);

    public abstract BlockInfo getItemByProgress(float progress);
    public abstract Bitmap getCover();

    public abstract float getRatio(int position, int max);

    public abstract void setPageIndex(int index);

    /**
     * By default no block counts as first or last; subclasses can override.
     */
    public boolean isFirstItem(BlockInfo item) {
        return false;
    }
    public boolean isLastItem(BlockInfo item) {
        return false;
    }
    public void onItemUpdated(BlockInfo item, boolean relocation) {
    }
    public abstract BlockInfo getNextItem(BlockInfo item);
    public abstract BlockInfo getPreviousItem(BlockInfo item);

    /**
     * Adjacent means both are non-null with chapterId equal to bookId, and either they share start
     * and second.end is first.end+1 (end 4 then 5), or second.end is 0, second.start is
     * first.start+1 and first is a chapter start.
     */
    public boolean areAdjacent(BlockInfo first, BlockInfo second) {
        boolean bRet = true;
        if (first==null || second==null || first.chapterId!=bookId || second.chapterId!=bookId) {bRet=false;}
        else bRet = (first.start==second.start && first.end+1==second.end)
                      || (second.end==0 && first.start+1==second.start && this.isChapterStart(first));
        return bRet;
    }

    public BookParser(int id, int nFormat, String path) {
        bookId = id; format = nFormat; filePath = path;
        // Only a non-null path gets a directory; mkdirs also creates a missing books root.
        if (path != null) {
            File bookDir = new File(BookParser.getBookDir(id, path));
            if (!bookDir.exists() || !bookDir.isDirectory()) bookDir.mkdirs();
        }
    }

    /**
     * 获取图书资料存储的目录.
     * [books_root]/filename_bookid/
     */
    public static String getBookDir(int id, String path) {
        // Strips the last extension and appends the id, so /x/novel.txt with id 7 gives
        // booksRoot/novel_7/ with a trailing separator; a null path gives null, and a name with no
        // dot makes substring throw.
        String bookDir = null;
        if (path != null) {
            File file = new File(path);
            String fn = file.getName();
            bookDir = booksRoot + File.separator + fn.substring(0, fn.lastIndexOf('.'))
                + "_" + id + File.separator;
        }
        return bookDir;
    }

    protected String getInfoFilePath() {
        // Relies on the trailing separator from getBookDir, giving e.g.
        // booksRoot/novel_7/bookinfo.
        return getBookDir(bookId,filePath) + "bookinfo";
    }

    public static BookParser create (int bookId, int format, String path) {
        BookParser parser = null;
        if (path != null) {
            File file = new File(path);
            // A missing path or a directory gives null before any parser is built.
            if (!file.exists() || !file.isFile()) return parser;
            // 格式: 1 epub, 2 txt, 3 umd, 5 fb2
            switch (format) {
                case 1:
                    parser = new CBEpubParser(bookId, path);
                    break;
                case 2:
                    parser = new CBTxtParser(bookId, path);
                    break;
                case 3:
                    parser = new UmdBookParser(bookId, path);
                    break;
                case 5:
                    parser=new Fb2BookParser(bookId, path);
                    break;
                // Other codes, including 4 for .pdf, leave parser null.
                default:
                    break;
            }
        }
        return parser;
    }

    public static boolean isValidFormat(int fmt) {
        // Only positive codes count, so the -1 from getFormatFromName is invalid.
        return fmt > 0;
    }

    public static int getFormatFromName(String filePath) {
        int format = -1;
        if (filePath != null) {
            int idx = filePath.lastIndexOf('.');
            if (idx >= 0) {
                // Takes the text from the last dot and lowercases it, so Story.EPUB maps to 1; no
                // dot or an unknown extension stays -1.
                String ext = filePath.substring(idx);
                if (ext != null && ext.length() > 0) {
                    ext = ext.toLowerCase();
                    if (ext.equals(".epub")) format = 1;
                    else if (ext.equals(".txt")) format = 2;
                    else if (ext.equals(".umd")) format = 3;
                    else if (ext.equals(".pdf")) format = 4;
                    else if (ext.equals(".fb2")) format = 5;
                }
            }
        }
        return format;
    }

    public static void deleteBook(int bookId, String filePath) {
        File bookDir = new File(getBookDir(bookId, filePath));
        FileUtil.deleteRecursive(bookDir);
        CoverCache.getInstance().deleteCover(bookId);
    }

    public static void clearAllBooks() {
        // Passes the books root to FileUtil.deleteContents, then calls CoverCache.clearCovers.
        File root = new File(booksRoot);
        FileUtil.deleteContents(root);
        CoverCache.getInstance().clearCovers();
    }

}
