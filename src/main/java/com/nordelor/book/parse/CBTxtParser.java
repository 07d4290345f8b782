/*
 * Serves a plain-text book as windows of decoded characters addressed by character position.
 * isOpenable detects the encoding, falling back to GBK, and counts the characters. Each read
 * reopens the file, skips to a position and returns up to 4096 characters trimmed at line breaks.
 * Chapters arrive through the ChapterScanCallback methods, are kept in ascending offset order, and
 * reach the listener in batches. open() writes the chapters, encoding, length, scan offset and
 * finished flag to the info file as a CBTxtKeyInfo, and isValid reads them back so a reload
 * restores the contents and the scan position.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;

import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.ChapterIndex;
import com.nordelor.book.parse.data.TypedValue;
import com.nordelor.book.parse.txt.ChapterScanCallback;
import com.nordelor.book.parse.txt.EncodingDetector;
import com.nordelor.bookdb.BookDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class CBTxtParser extends BookParser implements ChapterScanCallback
{
    /**
     * CBTxtParser$GTxtChapterInfo entries in ascending offset order. onChapter enforces this
     * order, and the title searches in getText and chapterIndexAt rely on it.
     */
    List chapters;
    /**
     * Set by close; after that every scan callback is ignored.
     */
    boolean closed;
    /**
     * Charset name used for decoding. Null or empty makes openReaderAt use the platform default.
     */
    String encoding;
    boolean finished;
    /**
     * Length of the book in decoded characters, not bytes, so it changes with the encoding.
     */
    int fileLength;
    ParseCallback listener;
    /**
     * Position to resume the scan from: just past the last kept chapter title, or the point where
     * onStop reported the scan stopped.
     */
    int offset;
    /**
     * Number of chapters added since the listener last received a batch; getContents also sets it
     * to zero.
     */
    int pendingChapters;
    /**
     * The single open reader. Each openReaderAt closes it and opens a new one, so every read
     * starts at the file's beginning and skips forward.
     */
    InputStreamReader reader;
    int spare;
    
    /**
     * BookParser receives the book id, format code 2 and the file path. The chapter list starts
     * empty and the scan starts unfinished.
     */
    public CBTxtParser(final int n, final String s) {
        super(n, 2, s);
        this.chapters = new LinkedList();
        this.fileLength = 0;
        this.spare = 0;
        this.finished = false;
        this.offset = 0;
        this.pendingChapters = 0;
        this.listener = null;
        this.closed = false;
    }
    
    // Counts the characters of the file by skipping through it.
    private int computeFileLength() {
        this.openReaderAt(0);
        int length = 0;
        try {
            while (true) {
                // skip returns the number of characters it passed over, and 0 at the end. For
                // example, a 40000-character file gives 16384, 16384, 7232, then 0.
                final long skipped = this.reader.skip(16384L);
                if (skipped <= 0L) {
                    return length;
                }
                length = (int)(length + skipped);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return length;
    }
    
    // Reopens the file with the current encoding and skips to the given character position.
    private InputStreamReader openReaderAt(final int n) {
        InputStreamReader result = null;
        if (this.reader != null) {
            try {
                this.reader.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            // With a null or empty encoding, the platform's default charset decodes the file.
            if (this.encoding != null && this.encoding.length() > 0) {
                this.reader = new InputStreamReader(new FileInputStream(this.filePath), this.encoding);
            }
            else {
                this.reader = new InputStreamReader(new FileInputStream(this.filePath));
            }
            // Skipping counts decoded characters, so n is a character position on the same scale
            // as fileLength.
            this.reader.skip(n);
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            this.errorCode = 1;
            return result;
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
            this.errorCode = 2;
            return result;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            this.errorCode = 3;
            return result;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.errorCode = 4;
            return result;
        }
        result = this.reader;
        return result;
    }
    
    /**
     * Makes one read call, which may fill less than the whole array. It returns -1 at end of input
     * or on any exception.
     */
    private static int readChars(final Reader reader, final char[] array) {
        int read;
        try {
            read = reader.read(array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            read = -1;
        }
        return read;
    }
    
    /**
     * Copies the parser's fields into the snapshot. The chapter list is shared, not copied.
     */
    private void saveState(final CBTxtKeyInfo cbTxtKeyInfo) {
        cbTxtKeyInfo.m_bookId = this.bookId;
        cbTxtKeyInfo.m_bookType = this.format;
        cbTxtKeyInfo.m_filePath = this.filePath;
        cbTxtKeyInfo.encoding = this.encoding;
        cbTxtKeyInfo.chapters = this.chapters;
        cbTxtKeyInfo.fileLength = this.fileLength;
        cbTxtKeyInfo.finished = this.finished;
        cbTxtKeyInfo.offset = this.offset;
    }
    
    /**
     * Reverses saveState. A null snapshot leaves every field unchanged.
     */
    private void restoreState(final CBTxtKeyInfo cbTxtKeyInfo) {
        if (cbTxtKeyInfo != null) {
            this.bookId = cbTxtKeyInfo.m_bookId;
            this.format = cbTxtKeyInfo.m_bookType;
            this.filePath = cbTxtKeyInfo.m_filePath;
            this.encoding = cbTxtKeyInfo.encoding;
            this.chapters = cbTxtKeyInfo.chapters;
            this.fileLength = cbTxtKeyInfo.fileLength;
            this.finished = cbTxtKeyInfo.finished;
            this.offset = cbTxtKeyInfo.offset;
        }
    }
    
    @Override
    public void close() {
        this.closed = true;
        if (this.reader != null) {
            try {
                this.reader.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!this.finished) {
            this.open();
        }
    }
    
    /**
     * Used when no chapter title applies: the book's name from BookDatabase.
     */
    private String defaultChapterTitle() {
        return BookDatabase.getInstance().getBookName(this.bookId);
    }
    
    @Override
    public BlockInfo getChapterItem(final int n, final int n2) {
        return this.getItem(n, 0);
    }
    
    @Override
    public Bitmap getCover() {
        return null;
    }
    
    @Override
    public ChapterIndex getContents() {
        final ChapterIndex chapterIndex = new ChapterIndex();
        // The count field receives the book id, not the number of titles.
        chapterIndex.count = this.bookId;
        for (int i = 0; i < this.chapters.size(); ++i) {
            final CBTxtParser$GTxtChapterInfo gTxtChapterInfo = (CBTxtParser$GTxtChapterInfo)this.chapters.get(i);
            chapterIndex.items.add(gTxtChapterInfo.title);
        }
        // Titles returned here stop counting as pending, so the next batch sent to the listener
        // begins after them.
        this.pendingChapters = 0;
        return chapterIndex;
    }
    
    @Override
    public BlockInfo getItem(final int n, final int n2) {
        int offset = n2;
        if (n >= 0 && n < this.chapters.size()
                && (n != 0 || this.chapters.size() <= 0 || ((CBTxtParser$GTxtChapterInfo)this.chapters.get(0)).offset >= n2)) {
            if (n >= 0 && n < this.chapters.size()) {
                offset = n2 + ((CBTxtParser$GTxtChapterInfo)this.chapters.get(n)).offset;
            }
            else {
                offset = 0;
            }
        }
        return this.readChunkAt(offset);
    }
    
    @Override
    public BlockInfo getItemByProgress(final float n) {
        final int n2 = (int)(this.fileLength * n);
        int n3;
        if (n2 < this.fileLength) {
            n3 = n2;
        }
        else {
            n3 = this.fileLength - 1;
        }
        return this.readChunkAt(n3);
    }
    
    @Override
    public BlockInfo getNextItem(final BlockInfo blockInfo) {
        final int length = ((String)blockInfo.payload).length();
        final int n2 = blockInfo.offset + length;
        BlockInfo blockInfo2;
        if (n2 >= 0 && n2 < this.fileLength) {
            this.openReaderAt(n2);
            final char[] buf = new char[n2 + 4096 - n2];
            int read = readChars(this.reader, buf);
            if (read > 0) {
                // Cut the chunk after its last complete line
                for (int n3 = read - 1; n3 >= 0 && n3 >= 0 && n3 + n2 > n2; --n3) {
                    if ('\n' == buf[n3]) {
                        read = n3 + 1;
                        break;
                    }
                }
                blockInfo2 = new BlockInfo();
                blockInfo2.chapterId = this.bookId;
                blockInfo2.start = -1;
                blockInfo2.end = blockInfo.end + 1;
                blockInfo2.length = 0;
                blockInfo2.type = 1;
                blockInfo2.payload = String.valueOf(buf, 0, read - 0);
                blockInfo2.offset = n2 + 0;
                return blockInfo2;
            }
            blockInfo2 = null;
        }
        else {
            blockInfo2 = null;
        }
        return blockInfo2;
    }
    
    @Override
    public BlockInfo getPreviousItem(final BlockInfo blockInfo) {
        BlockInfo blockInfo2 = null;
        int from = blockInfo.offset - 4096;
        if (from < 0) {
            from = 0;
        }
        if (from >= 0 && from < this.fileLength) {
            final int to = blockInfo.offset;
            this.openReaderAt(from);
            final char[] buf = new char[to - from];
            final int read = readChars(this.reader, buf);
            if (read > 0) {
                // Skip the leading partial line
                int start = 0;
                while (true) {
                    if (start >= read || start >= from) {
                        start = 0;
                        break;
                    }
                    if ('\n' == buf[start]) {
                        break;
                    }
                    ++start;
                }
                blockInfo2 = new BlockInfo();
                blockInfo2.chapterId = this.bookId;
                blockInfo2.start = -1;
                blockInfo2.end = blockInfo.end - 1;
                blockInfo2.length = 0;
                blockInfo2.type = 1;
                blockInfo2.payload = String.valueOf(buf, start, read - start);
                blockInfo2.offset = start + from;
                return blockInfo2;
            }
        }
        return blockInfo2;
    }
    
    @Override
    public boolean isChapterStart(final BlockInfo blockInfo) {
        return this.isFirstItem(blockInfo);
    }
    
    public boolean isFinished() {
        return this.finished;
    }
    
    @Override
    public boolean isFirstItem(final BlockInfo blockInfo) {
        // True when the block's text reaches fileLength, that is, when the block ends at the end
        // of the file; null gives false.
        return blockInfo != null && ((String)blockInfo.payload).length() + blockInfo.offset >= this.fileLength;
    }
    
    @Override
    public boolean isLastItem(final BlockInfo blockInfo) {
        // True for a block that starts at character 0; null gives false.
        return blockInfo != null && blockInfo.offset == 0;
    }
    
    @Override
    public boolean isOpenable() {
        this.encoding = EncodingDetector.detectEncoding(this.filePath);
        if (this.encoding == null) {
            this.encoding = "GBK";
        }
        this.fileLength = this.computeFileLength();
        return true;
    }
    
    @Override
    public boolean isValid() {
        // The saved object is accepted only when its class name ends in .CBTxtKeyInfo. If nothing
        // is saved or the type differs, the result is false and the fields stay as they are.
        final Object saved = BookFileUtil.loadObject(this.getInfoFilePath());
        if (saved != null && saved.getClass().getName().endsWith(".CBTxtKeyInfo")) {
            this.restoreState((CBTxtKeyInfo)saved);
            return true;
        }
        return false;
    }
    
    @Override
    public float getRatio(final int n, final int n2) {
        float n3;
        if (this.fileLength == 0) {
            n3 = 1.0f;
        }
        else {
            n3 = 1.0f * n2 / this.fileLength;
        }
        return n3;
    }
    
    public final String getEncoding() {
        return this.encoding;
    }
    
    public int getOffset() {
        return this.offset;
    }
    
    @Override
    public void setPageIndex(final int n) {
    }
    
    @Override
    public Bitmap renderRegion(final TypedValue imageItem, final int n, final int n2, final int n3, final int n4) {
        return null;
    }
    
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }
    
    public void setListener(final ParseCallback listener) {
        this.listener = listener;
    }
    
    public void setOffset(final int offset) {
        this.offset = offset;
    }
    
    @Override
    public String getText(final int n, final int n2) {
        if (this.chapters != null && this.chapters.size() >= 1) {
            int previous = ((CBTxtParser$GTxtChapterInfo)this.chapters.get(0)).offset;
            if (n2 >= previous) {
                for (int i = 1; i < this.chapters.size(); ++i) {
                    final CBTxtParser$GTxtChapterInfo gTxtChapterInfo = (CBTxtParser$GTxtChapterInfo)this.chapters.get(i);
                    if (previous <= n2 && gTxtChapterInfo.offset > n2) {
                        return ((CBTxtParser$GTxtChapterInfo)this.chapters.get(i - 1)).title;
                    }
                    previous = gTxtChapterInfo.offset;
                }
                if (this.chapters.size() > 0) {
                    return ((CBTxtParser$GTxtChapterInfo)this.chapters.get(this.chapters.size() - 1)).title;
                }
                return this.defaultChapterTitle();
            }
            return ((CBTxtParser$GTxtChapterInfo)this.chapters.get(0)).title;
        }
        return this.defaultChapterTitle();
    }
    
    /**
     * Same search as getText. With chapters at 0, 5000 and 9000, position 7000 gives 1 and
     * 9500 gives 2. No chapters gives -1, and positions before the first chapter give 0.
     */
    public int chapterIndexAt(final int n, final int n2) {
        if (this.chapters == null || this.chapters.size() < 1) {
            return -1;
        }
        int previous = ((CBTxtParser$GTxtChapterInfo)this.chapters.get(0)).offset;
        if (n2 < previous) {
            return 0;
        }
        for (int i = 1; i < this.chapters.size(); ++i) {
            final CBTxtParser$GTxtChapterInfo gTxtChapterInfo = (CBTxtParser$GTxtChapterInfo)this.chapters.get(i);
            if (previous <= n2 && gTxtChapterInfo.offset > n2) {
                return i - 1;
            }
            previous = gTxtChapterInfo.offset;
        }
        if (this.chapters.size() > 0) {
            return this.chapters.size() - 1;
        }
        return -1;
    }
    
    @Override
    public void open() {
        final CBTxtKeyInfo obj = new CBTxtKeyInfo();
        this.saveState(obj);
        BookFileUtil.saveObject(this.getInfoFilePath(), obj);
    }
    
    // Reads up to 4096 characters on each side of the position, trimmed to whole lines.
    private BlockInfo readChunkAt(final int n) {
        BlockInfo item;
        // An empty book whose file exists gives one block with empty text; a missing file gives
        // null.
        if (this.fileLength == 0) {
            final File file = new File(this.filePath);
            if (file.exists() && file.isFile()) {
                item = new BlockInfo();
                item.chapterId = this.bookId;
                item.start = -1;
                item.end = 0;
                item.length = 0;
                item.type = 1;
                item.payload = "";
                item.offset = 0;
            }
            else {
                item = null;
            }
        }
        else if (n >= 0 && n < this.fileLength) {
            int max;
            if ((max = n - 4096) < 0) {
                max = 0;
            }
            final int chunkEnd = n + 4096;
            this.openReaderAt(max);
            final char[] buf = new char[chunkEnd - max];
            int read = readChars(this.reader, buf);
            if (read > 0) {
                // start moves to the first newline the scan finds, and that newline stays in the
                // text. If none is found, the window begins at its first character.
                int start = 0;
                while (true) {
                    if (start >= read || start >= n) {
                        start = 0;
                        break;
                    }
                    if ('\n' == buf[start]) {
                        break;
                    }
                    ++start;
                }
                // The tail is cut after the last newline that lies past position n, so the target
                // stays inside the chunk. If no newline lies past n, every character read is kept.
                for (int end = read - 1; end >= 0 && end >= start && end + max > n; --end) {
                    if ('\n' == buf[end]) {
                        read = end + 1;
                        break;
                    }
                }
                final BlockInfo blockInfo = new BlockInfo();
                blockInfo.chapterId = this.bookId;
                blockInfo.start = -1;
                blockInfo.end = 0;
                // length holds where n falls within the text. For n 10000 the window starts at
                // 5904, and a first newline at index 30 gives offset 5934 and length 4066.
                blockInfo.length = n - max - start;
                blockInfo.type = 1;
                blockInfo.payload = String.valueOf(buf, start, read - start);
                blockInfo.offset = max + start;
                return blockInfo;
            }
            item = null;
        }
        else {
            item = null;
        }
        return item;
    }
    
    @Override
    public void release() {
    }
    
    public void reset() {
        // Drops every chapter, clears the finished flag and saves that state, leaving offset as it
        // is. The listener is told through onError.
        this.pendingChapters = 0;
        this.finished = false;
        this.chapters.clear();
        if (this.listener != null) {
            this.listener.onError();
        }
        this.open();
    }
    
    public void refreshFileLength() {
        // Recounts in the current encoding. This is needed after setEncoding, since a new charset
        // changes the character count.
        this.fileLength = this.computeFileLength();
    }
    
    @Override
    public void onChapter(final String s, final long n, final int i) {
        // Callbacks arriving after close or for another book are dropped, and so are titles at
        // or before the last one kept: a scan restarted from an older offset (the reader restarts
        // it when it reloads the book) finds them again, and the list must stay in offset order.
        if (!this.closed && this.bookId == i && (this.chapters.isEmpty()
                || n > ((CBTxtParser$GTxtChapterInfo)this.chapters.get(this.chapters.size() - 1)).offset)) {
            this.chapters.add(new CBTxtParser$GTxtChapterInfo(s, (int)n));
            // offset moves just past the title, so a 9-character title at 5000 gives 5009.
            this.offset = (int)n + s.length();
            ++this.pendingChapters;
            // New chapter titles are passed to the listener in batches of ten
            if (this.pendingChapters >= 10) {
                if (this.listener != null) {
                    final List list = new LinkedList();
                    final int size = this.chapters.size();
                    // Chapters are only ever appended, so the last pendingChapters entries are
                    // exactly the ones not yet sent.
                    for (int j = size - this.pendingChapters; j < size; ++j) {
                        list.add(((CBTxtParser$GTxtChapterInfo)this.chapters.get(j)).title);
                    }
                    this.listener.onLoaded(list);
                }
                this.pendingChapters = 0;
            }
        }
    }
    
    @Override
    public void onFinish(final int n, final long n2) {
        // Like onChapter: after close the chapters found since were dropped, so a finished flag
        // saved now would keep the contents short.
        if (this.closed || n != this.bookId) {
            return;
        }
        this.finished = true;
        // Titles still short of a batch of ten are sent before onStart, and then the finished
        // state is saved.
        if (this.listener != null) {
            if (this.pendingChapters > 0) {
                final List list = new LinkedList();
                final int size = this.chapters.size();
                for (int i = size - this.pendingChapters; i < size; ++i) {
                    list.add(((CBTxtParser$GTxtChapterInfo)this.chapters.get(i)).title);
                }
                this.listener.onLoaded(list);
                this.pendingChapters = 0;
            }
            this.listener.onStart();
        }
        this.open();
    }
    
    @Override
    public void onStop(final int n, final long n2) {
        // After close, the state saved by close() (resuming after the last kept chapter) stands.
        if (this.closed || n != this.bookId) {
            return;
        }
        // The position reported by the scanner becomes offset, which open() saves below.
        this.offset = (int)n2;
        if (this.listener != null) {
            if (this.pendingChapters > 0) {
                final List list = new LinkedList();
                final int size = this.chapters.size();
                for (int i = size - this.pendingChapters; i < size; ++i) {
                    list.add(((CBTxtParser$GTxtChapterInfo)this.chapters.get(i)).title);
                }
                this.listener.onLoaded(list);
                this.pendingChapters = 0;
            }
            this.listener.onStart();
            // With the listener dropped, later callbacks send no batches until setListener is
            // called again.
            this.listener = null;
        }
        this.open();
    }
}
