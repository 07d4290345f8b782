/*
 * Turns an FB2 file into chapters of BlockInfo segments and answers position, progress and title
 * queries over them. Fb2ChapterParser is handed this object, and the public build methods such as
 * startChapter, nextChapter, addItem and appendChars fill its state. With currentChapter at -1, as
 * set by isOpenable, a scan pass fills keyInfo with one FB2ChapterInfo per chapter (title,
 * character count, segment count, images), which open saves and isValid restores. Otherwise a
 * parse fills chapterData with one chapter's segments, reused while its id matches the request.
 * Navigation needs keyInfo from isOpenable or isValid first.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;

import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.CBBookChapter;
import com.nordelor.book.parse.data.ChapterIndex;
import com.nordelor.book.parse.data.TypedValue;
import com.nordelor.book.parse.fb2.ArrayUtil;
import com.nordelor.book.parse.fb2.FB2ChapterInfo;
import com.nordelor.book.parse.fb2.Fb2ChapterParser;
import com.nordelor.book.parse.fb2.Fb2ImageLoader;

import java.io.File;
import java.util.Iterator;

public class Fb2BookParser extends BookParser {
    private final String FORMAT = "fb2";

    private Fb2ChapterParser chapterParser;
    private Fb2ImageLoader imageLoader;

    /**
     * -1 marks the scan pass over the whole book; any other value is the chapter being parsed for
     * reading.
     */
    private int currentChapter = 0;
    private CBFb2KeyInfo keyInfo;
    private CBBookChapter chapterData;
    private ChapterIndex cachedChapters;
    private String bookTitle;

    /**
     * True from the creation of a '&' segment until flushText moves the gathered text into it;
     * appendChars ignores text while it is false.
     */
    private boolean pendingText = false;
    /**
     * Set by the first non-title text of a chapter, after which leading whitespace is no longer
     * trimmed.
     */
    private boolean hasText;
    private boolean inTitle;
    /**
     * Makes nextChapter ignore its first call after startChapter.
     */
    private boolean skipFirstChapter;
    private int byteCount;
    /**
     * Stack of bytes pushed by appendByte and popped by removeLastByte; addAmpersand, addImage and
     * appendChars look at its top byte.
     */
    private byte[] byteBuffer;
    /**
     * Number of chars in charBuffer not yet moved into textBuilder.
     */
    private int pendingLength;
    private char[] charBuffer = new char[4096];
    /**
     * Shared by segment text, collected title text and appendCharRange; flushText and setTitle
     * empty it.
     */
    private StringBuilder textBuilder = new StringBuilder();
    private boolean collecting;
    String filePath2;

    public Fb2BookParser(int bookId, String filePath) {
        super(bookId, 5, filePath);
        chapterParser = null;
        keyInfo = null;
        chapterData = null;
        skipFirstChapter = false;
        byteBuffer = new byte[20];
        bookTitle = null;
        collecting = false;
        inTitle = false;
        hasText = false;
        cachedChapters = null;
        imageLoader = null;

        this.filePath2 = filePath;
        this.bookId = bookId;

        chapterParser = new Fb2ChapterParser(this.bookId, filePath, this);
        File file = new File(this.filePath);
        this.bookTitle = file.getName();
        // The file name must contain a '.', since lastIndexOf returns -1 and substring(0, -1)
        // throws otherwise; "tale.fb2" gives the title "tale".
        this.bookTitle = this.bookTitle.substring(0, this.bookTitle.lastIndexOf('.'));
        imageLoader = new Fb2ImageLoader(this.bookId, filePath);
    }

    @Override
    public void release() {
        byteCount = 0;
        pendingLength = 0;
        chapterParser.close();
    }

    @Override
    public void setPageIndex(int index) {
    }

    @Override
    public boolean isOpenable() {
        // A fresh keyInfo and currentChapter -1 make this parse the scan pass that records every
        // chapter; open must follow to store the result.
        keyInfo = new CBFb2KeyInfo();
        currentChapter = -1;
        boolean isOpenable = chapterParser.parse(currentChapter, 0);
        return isOpenable;
    }

    @Override
    public void open() {
        // Saves the keyInfo built by isOpenable so that isValid can restore it.
        BookFileUtil.saveObject(getInfoFilePath(), keyInfo);
    }

    @Override
    public boolean isValid() {
        Object key = BookFileUtil.loadObject(getInfoFilePath());
        if (key == null) {
            File file = new File(getInfoFilePath());
            if (file.exists()) {
                file.isFile();
            }
            return false;
        }
        // The class is matched by its name suffix before the cast; any other stored object counts
        // as invalid.
        if (key.getClass().getName().endsWith(".CBFb2KeyInfo") == false)
            return false;
        keyInfo = (CBFb2KeyInfo) key;
        return true;
    }

    @Override
    public ChapterIndex getContents() {
        if (keyInfo == null)
            return null;

        if (cachedChapters != null) {
            return cachedChapters;
        }

        // Builds the title list in keyInfo order on each call; a null title is added as it is.
        ChapterIndex cutChapters = new ChapterIndex();
        cutChapters.count = bookId;
        for (Iterator<FB2ChapterInfo> iterator = keyInfo.mChapters.iterator(); iterator.hasNext();) {
            FB2ChapterInfo info = iterator.next();
            cutChapters.items.add(info.mTitle);
        }
        return cutChapters;
    }

    @Override
    public BlockInfo getItemByProgress(float progress) {
        // Picks the first chapter whose running character total reaches the target, and the offset
        // inside it: with chapters of 100 and 200 chars and totalChars 300, progress 0.5 gives
        // 150; chapter 0 fails (100 < 150), and chapter 1 matches with offset 150 - 100 = 50. A
        // target past every chapter leaves chapter 0, offset 0.
        int offset = (int) (progress * keyInfo.totalChars);

        int totalCharNum = 0;
        int chapterId = 0;
        int chapterOffset = 0;
        for (Iterator<FB2ChapterInfo> iterator = keyInfo.mChapters.iterator(); iterator.hasNext();) {
            FB2ChapterInfo chapter = iterator.next();
            if (totalCharNum + chapter.mCharCount >= offset) {
                chapterId = chapter.mId;
                chapterOffset = offset - totalCharNum;
                break;
            }
            else {
                totalCharNum += chapter.mCharCount;
            }
        }
        BlockInfo target = this.getItem(chapterId, chapterOffset);
        return target == null ? null : target;
    }

    /**
     * Finds the segment holding a character offset by subtracting each segment's length (payload
     * length for block B, one for block A) until nothing is left: with lengths 10, 1 and 30,
     * offset 25 goes to 15, then 14, then -16, and lands on the third segment. The leftover plus
     * that length, here 14, is written into the segment's length field, so the cached item itself
     * changes. Returns null when the cache holds another chapter.
     */
    private BlockInfo getItemInCachedChapter(int chapterId, int offset) {
        if (chapterData == null || chapterData.m_chapterId != chapterId) {
            return null;
        }

        BlockInfo targetInfo = null;
        int blankCharNum = 0;
        for (Iterator<BlockInfo> iterator = chapterData.m_items.iterator(); iterator.hasNext();) {
            BlockInfo info = iterator.next();
            if (info.isBlockB()) {
                blankCharNum = ((String) info.payload).length();
            } else if (info.isBlockA()) {
                blankCharNum = 1;
            }
            offset -= blankCharNum;
            if (offset <= 0) {
                targetInfo = info;
                break;
            }
        }
        if (targetInfo != null) {
            blankCharNum = offset + blankCharNum;
            targetInfo.length = blankCharNum;
        }
        return targetInfo;
    }

    @Override
    public BlockInfo getItem(int chapterId, int offset) {
        BlockInfo cachedInfo = getItemInCachedChapter(chapterId, offset);
        if (cachedInfo != null)
            return cachedInfo;

        // Clearing the cached segments before the parse keeps items of the old chapter from being
        // matched afterwards.
        this.currentChapter = chapterId;
        if (chapterData != null) {
            chapterData.m_chapterId++;
            chapterData.m_items.clear();
        }
        chapterParser.parse(chapterId, 0);

        cachedInfo = getItemInCachedChapter(chapterId, offset);
        if (cachedInfo != null)
            return cachedInfo;

        return null;

    }

    @Override
    public synchronized BlockInfo getChapterItem(int chapterId, int index) {
        BlockInfo blockInfo = null;
        // The cache serves the request only when it holds this chapter and has more than index
        // segments.
        boolean isInCacheChapter = (chapterData != null && chapterData.m_chapterId == chapterId && chapterData.m_items
                .size() > index);
        if (isInCacheChapter) {
            blockInfo = chapterData.m_items.get(index);
        } else if (chapterId <= keyInfo.mChapters.size() - 1) {
            if (chapterData != null) {
                chapterData.m_chapterId++;
                chapterData.m_items.clear();
            }

            // Reparses only for a chapter id within keyInfo; the result is taken only when the
            // parse ended on that chapter with enough segments.
            currentChapter = chapterId;
            chapterParser.parse(chapterId, index);

            if (chapterData.m_chapterId == chapterId && chapterData.m_items.size() > index) {
                blockInfo = chapterData.m_items.get(index);
            }
        }
        return blockInfo;
    }

    @Override
    public Bitmap renderRegion(TypedValue data, int x, int y, int width, int height) {
        // The size arguments carry indexes here: width selects the chapter and height the image
        // slot passed to getImgName, while x and y go to the image loader. A chapter past the end
        // or a slot without an image gives null.
        if (width >= keyInfo.mChapters.size()) {
            return null;
        }

        FB2ChapterInfo chapterInfo = keyInfo.mChapters.get(width);
        String imgName = chapterInfo.getImgName(height);
        if (imgName == null)
            return null;
        Bitmap bitmap = (Bitmap) imageLoader.load(imgName, x, y, true).value;
        return bitmap;
    }

    @Override
    public BlockInfo getNextItem(BlockInfo blockInfo) {

        // Segments are addressed by start as the chapter id and end as the segment index.
        int chapterId = blockInfo.start;
        int offset = blockInfo.end;
        offset++;
        // The last segment of the last chapter has no successor.
        if (chapterId == keyInfo.mChapters.size() - 1) {
            if (blockInfo.end == keyInfo.mChapters.get(chapterId).mSegmentsCount - 1) {
                return null;
            }
        }

        // Within the cached chapter, the next segment is returned directly; after its last segment
        // the walk moves to segment 0 of the next chapter.
        if (chapterData.m_chapterId == chapterId) {
            if (chapterData.m_items.size() > offset) {
                blockInfo = chapterData.m_items.get(offset);
                return blockInfo;
            } else {
                offset = 0;
                chapterId++;
            }
        }

        if (chapterId > keyInfo.mChapters.size() - 1) {
            return null;
        }

        // For an uncached chapter, the segment count from keyInfo decides whether end+1 still lies
        // inside it.
        if (offset >= keyInfo.mChapters.get(chapterId).mSegmentsCount) {
            chapterId++;
            offset = 0;
        }

        if (chapterId > keyInfo.mChapters.size() - 1) {
            return null;
        }

        this.currentChapter = chapterId;
        if (chapterData != null) {
            chapterData.m_chapterId++;
            chapterData.m_items.clear();
        }
        chapterParser.parse(chapterId, offset);

        if (chapterData.m_chapterId == chapterId && chapterData.m_items.size() > offset) {
            blockInfo = chapterData.m_items.get(offset);
        } else
            blockInfo = null;
        return blockInfo;
    }

    @Override
    public BlockInfo getPreviousItem(BlockInfo blockInfo) {
        // Steps back one segment, moving to the previous chapter's last segment (its
        // mSegmentsCount - 1) when the index drops below zero; segment 0 of chapter 0 has no
        // predecessor.
        int chapterId = blockInfo.start;
        int offset = blockInfo.end;
        offset--;
        if (chapterId == 0 && offset == -1) {
            return null;
        }

        if (chapterData.m_chapterId == chapterId) {
            if (offset >= 0) {
                blockInfo = chapterData.m_items.get(offset);
                return blockInfo;
            } else {
                chapterId--;
                offset = keyInfo.mChapters.get(chapterId).mSegmentsCount - 1;
            }
        } else if (offset < 0) {
            chapterId--;
            offset = keyInfo.mChapters.get(chapterId).mSegmentsCount - 1;
        }

        this.currentChapter = chapterId;
        if (chapterData != null) {
            chapterData.m_chapterId++;
            chapterData.m_items.clear();
        }
        chapterParser.parse(chapterId, offset);

        if (chapterData.m_chapterId == chapterId && chapterData.m_items.size() > 0) {
            blockInfo = chapterData.m_items.get(offset);
        } else
            blockInfo = null;
        return blockInfo;
    }

    @Override
    public boolean isChapterStart(BlockInfo blockInfo) {
        int chapterId = blockInfo.start;
        int offset = blockInfo.end;
        // True for the last segment of the block's own chapter.
        if (chapterId >= 0 && chapterId < keyInfo.mChapters.size() &&
                offset >= keyInfo.mChapters.get(chapterId).mSegmentsCount - 1)
            return true;
        return false;
    }

    /** The last segment of the last chapter (the callers' end-of-book test). */
    @Override
    public boolean isFirstItem(BlockInfo blockInfo) {
        return blockInfo != null && blockInfo.start == keyInfo.mChapters.size() - 1
                && blockInfo.end >= keyInfo.mChapters.get(blockInfo.start).mSegmentsCount - 1;
    }

    /** The first segment of the first chapter (the callers' start-of-book test). */
    @Override
    public boolean isLastItem(BlockInfo blockInfo) {
        return blockInfo != null && blockInfo.start == 0 && blockInfo.end == 0;
    }

    @Override
    public float getRatio(int chapterId, int segmentIndex) {
        // Adds segmentIndex to the character counts of all chapters whose mId is below chapterId,
        // divides by totalChars and caps the result at 1. With chapters of 100 and 200 chars,
        // totalChars 300, chapterId 1 and segmentIndex 30, this gives 130 / 300, about 0.43.
        // Without keyInfo the ratio is 0, and a chapter id past the end gives 1.
        if (keyInfo == null || keyInfo.mChapters == null)
            return 0.0f;

        if (chapterId < keyInfo.mChapters.size()) {
            int offset = segmentIndex;
            for (Iterator<FB2ChapterInfo> iterator = keyInfo.mChapters.iterator(); iterator.hasNext();) {
                FB2ChapterInfo chapter = iterator.next();
                if (chapter.mId < chapterId) {
                    offset += chapter.mCharCount;
                    continue;
                } else if (chapter.mId >= chapterId) {
                    break;
                }
            }
            float ratio = Math.min(1.0f, (float) offset / keyInfo.totalChars);
            return ratio;
        }
        return 1.0f;
    }

    @Override
    public String getText(int type, int id) {
        // type selects the chapter and id is not read; the book title stands in when there are no
        // chapters, when the index is out of range, or when the only chapter has no title.
        if (keyInfo.mChapters == null || keyInfo.mChapters.size() == 0)
            return bookTitle;

        if (type >= keyInfo.mChapters.size())
            return bookTitle;

        String title = keyInfo.mChapters.get(type).mTitle;
        if (keyInfo.mChapters.size() == 1 && title == null) {
            title = bookTitle;
        }
        return title;
    }

    @Override
    public void close() {
        // Unlike release, also drops the cached chapter and contents.
        byteCount = 0;
        pendingLength = 0;
        chapterParser.close();
        chapterData = null;
        cachedChapters = null;
    }

    @Override
    public Bitmap getCover() {
        // The cover target is a third of the screen in each direction, swapped with XOR when wider
        // than tall so the width never exceeds the height: a 1920 x 1080 screen gives 640 x 360,
        // stored as width 360 and height 640.
        int tmpDestCoverWidth = DisplayConfig.screenWidth / 3;
        int tmpDestCoverHeight = DisplayConfig.screenHeight / 3;
        if (tmpDestCoverWidth > tmpDestCoverHeight) {
            tmpDestCoverWidth = tmpDestCoverWidth ^ tmpDestCoverHeight;
            tmpDestCoverHeight = tmpDestCoverHeight ^ tmpDestCoverWidth;
            tmpDestCoverWidth = tmpDestCoverWidth ^ tmpDestCoverHeight;
        }

        // A separate loader on the stored path is used, and a decoded cover is also written to
        // CoverCache.
        Fb2ImageLoader imageLoader = new Fb2ImageLoader(bookId, filePath2);
        Bitmap coverBitmap = imageLoader.loadCover(tmpDestCoverWidth, tmpDestCoverHeight);
        if (coverBitmap != null) {
            CoverCache.getInstance().saveCover(this.bookId, coverBitmap);
        }
        return coverBitmap;
    }

    public void startChapter() {
        // Starts a parse from a clean state: the new chapterData begins at id 0, and nextChapter
        // raises the id by one for each chapter change it accepts.
        byteCount = 0;
        textBuilder.delete(0, textBuilder.length());
        inTitle = false;
        hasText = false;

        chapterData = new CBBookChapter();
        chapterData.m_bookId = bookId;
        chapterData.m_chapterId = 0;
        skipFirstChapter = true;
        // In the scan pass the first chapter record, id 0 with no title, is created here; later
        // records come from nextChapter.
        if (currentChapter == -1) {
            FB2ChapterInfo chapterInfo = new FB2ChapterInfo(0, 0, null);
            keyInfo.addChapter(chapterInfo);
        }
    }

    public void finishChapter() {

    }

    /**
     * Pending chars go through copyChars, so tabs are dropped on the way into textBuilder.
     */
    private final void flushBuffer() {
        if (pendingLength > 0) {
            copyChars(textBuilder, charBuffer, 0, pendingLength);
            pendingLength = 0;
        }
    }

    public final void appendByte(byte b) {
        byte[] bytes = byteBuffer;
        int len = bytes.length;
        // A full stack doubles its capacity: 20, then 40, then 80 bytes.
        if (len == byteCount) {
            bytes = ArrayUtil.copyPrefix(bytes, byteCount, byteCount << 1);
            byteBuffer = bytes;
        }
        bytes[byteCount++] = b;
    }

    public final boolean removeLastByte() {
        if (byteCount == 0) {
            return false;
        }
        --byteCount;
        return true;
    }

    public final void addAmpersand() {
        // No segment is opened while the top byte is '('.
        if (byteCount > 0 && byteBuffer[byteCount - 1] == '(') {
            return;
        }
        addItem((byte) '&');
    }

    /**
     * Only '&' (a text segment, which opens text gathering) and '\n' create a segment, so type
     * must be one of them. The new offset is the character position after the previous segment:
     * its offset plus its payload length for block B, or plus one for block A, so a segment at
     * offset 12 holding 40 chars puts the next one at 52.
     */
    public final void addItem(byte type) {
        // Text still pending for the previous segment is attached before the new one is added.
        flushText();
        int start = 0;
        if (chapterData.m_items.size() > 0) {
            BlockInfo prev = chapterData.m_items.get(chapterData.m_items.size() - 1);
            start = prev.offset;
            if (prev.isBlockB()) {
                start += ((String) prev.payload).length();
            } else if (prev.isBlockA()) {
                start++;
            }
        }
        BlockInfo item = null;
        if (type == '&') {
            item = new BlockInfo(bookId, chapterData.m_chapterId, chapterData.m_items.size(),
                    1, null);
            pendingText = true;
        } else if (type == '\n') {
            item = new BlockInfo(bookId, chapterData.m_chapterId, chapterData.m_items.size(),
                    4, null);
        }
        item.offset = start;
        chapterData.m_items.add(item);
    }

    public final void flushText() {
        // Appends the gathered text to the last segment's String payload, or starts the payload
        // with two spaces when it has none yet; with no segments, the text stays in textBuilder.
        if (pendingText) {
            pendingText = false;
            flushBuffer();
            int size = chapterData.m_items.size();
            if (size > 0) {
                Object payload = chapterData.m_items.get(size - 1).payload;
                if (payload != null && payload instanceof String) {
                    payload = (String) payload + textBuilder.toString();
                } else {
                    payload = "  " + textBuilder.toString();
                }
                chapterData.m_items.get(size - 1).payload = payload;
                textBuilder.delete(0, textBuilder.length());
            }
        }
    }

    public final void addImage(String ref) {
        // Attaches an image only while the top byte is '\n': the scan pass records ref against the
        // last segment's index in the current chapter record, and a reading parse stores the
        // loader's result as that segment's payload.
        if (byteCount > 0 && byteBuffer[byteCount - 1] == '\n') {
            if (currentChapter == -1) {
                int chapterIndex = keyInfo.mChapters.size() - 1;
                FB2ChapterInfo chapterInfo = keyInfo.mChapters.get(chapterIndex);
                chapterInfo.addImg(chapterData.m_items.size() - 1, ref);
            } else {
                int size = chapterData.m_items.size();
                BlockInfo item = chapterData.m_items.get(size - 1);
                item.payload = imageLoader.load(ref, -1, -1, false);
            }
        }
    }

    public final void startTitle() {
        inTitle = true;
    }

    public final void endTitle() {
        inTitle = false;
    }

    public final boolean appendChars(char[] ch, int start, int length, boolean preformatted) {
        if (collecting) {
            copyChars(textBuilder, ch, start, length);
        }
        // Text is dropped when no text segment is open, when it is empty, or while the top byte is
        // '\''; text collected above is kept regardless.
        if (!pendingText || length == 0 || (byteCount > 0 && byteBuffer[byteCount - 1] == '\'')) {
            return true;
        }
        // Leading whitespace is trimmed until the chapter has body text, so a run of only
        // whitespace adds nothing.
        if (!inTitle && !hasText) {
            while (length > 0 && Character.isWhitespace(ch[start])) {
                length--;
                start++;
            }
            if (length == 0) {
                return true;
            }
        }
        // Non-preformatted text, title text and anything after chars already pending go through
        // charBuffer; preformatted text with nothing pending goes straight to textBuilder.
        if (!preformatted || pendingLength != 0 || inTitle) {
            int newLength = pendingLength + length;
            if (charBuffer.length < newLength) {
                charBuffer = ArrayUtil.copyPrefix(charBuffer, pendingLength, newLength);
            }
            System.arraycopy(ch, start, charBuffer, pendingLength, length);
            int textStart = pendingLength;
            pendingLength = newLength;
            // In the scan pass, title text is joined onto the current chapter record's title with
            // a space, so "Part" then "One" gives "Part One".
            if (inTitle && currentChapter == -1) {
                int chapterIndex = keyInfo.mChapters.size() - 1;
                FB2ChapterInfo chapterInfo = keyInfo.mChapters.get(chapterIndex);
                if (chapterInfo.mTitle != null) {
                    String title = chapterInfo.mTitle;
                    title = title + " " + String.valueOf(charBuffer, textStart, length);
                    chapterInfo.mTitle = title;
                } else {
                    chapterInfo.mTitle = String.valueOf(charBuffer, textStart, length);
                }
            }
        } else {
            copyChars(textBuilder, ch, start, length);
        }
        if (!inTitle) {
            hasText = true;
        }
        return true;
    }

    public final void onEndTag(byte tag) {
        // The tag byte is not read; an open text segment just has its pending chars moved into
        // textBuilder.
        if (pendingText) {
            flushBuffer();
        }
    }

    // Copies the range, dropping tabs and the character after a "\r\n" carriage return.
    private void copyChars(StringBuilder buffer, char[] ch, int start, int length) {
        char lastChar = ch[start];
        for (int index = start, end = start + length; index < end; ++index) {
            char current = ch[index];
            if (current == '\r' && index + 1 < ch.length && ch[index + 1] == '\n') {
                buffer.append(current);
                ++index;
            } else if (current != '\t') {
                buffer.append(current);
            }
        }
    }

    public final void appendChars(char[] ch) {
        appendCharRange(ch, 0, ch.length);
    }

    /**
     * Copies straight into textBuilder, skipping the open-segment test and the trimming done by
     * the four-argument appendChars.
     */
    public final void appendCharRange(char[] ch, int start, int length) {
        if (length > 0) {
            copyChars(textBuilder, ch, start, length);
        }
    }

    /**
     * Handles a chapter boundary: the first call after startChapter is ignored, the scan pass
     * first records the size of the chapter just finished, and true is returned once the current
     * chapter reported by chapterParser equals currentChapter. Otherwise the cache moves to the
     * next id with no segments, and the scan pass adds a record whose id is the current record
     * count, so ids run 0, 1, 2.
     */
    public final boolean nextChapter(int bookSize) {
        if(skipFirstChapter){
            skipFirstChapter = false;
            return false;
        }

        if (currentChapter == -1) {
            computeChapterSize();
        }

        if (chapterParser.getCurrentChapter() == currentChapter)
            return true;

        chapterData.m_chapterId++;
        chapterData.m_items.clear();

        if (currentChapter == -1) {
            FB2ChapterInfo chapterInfo = new FB2ChapterInfo(keyInfo.mChapters.size(), bookSize, null);
            keyInfo.addChapter(chapterInfo);
        }
        return false;
    }

    public final void finishOnBookEnd() {
    }

    /**
     * Totals the finished chapter's characters (payload length for block B, one for block A) into
     * totalChars, and stores them with the segment count on the last chapter record; progress,
     * ratio and navigation bounds all read these numbers.
     */
    private final void computeChapterSize() {
        int size = 0;
        for (Iterator<BlockInfo> iterator = chapterData.m_items.iterator(); iterator.hasNext();) {
            BlockInfo block = iterator.next();
            if (block.isBlockB()) {
                size += ((String) block.payload).length();
            } else if (block.isBlockA()) {
                size++;
            }
        }

        keyInfo.totalChars += size;
        keyInfo.mChapters.get(keyInfo.mChapters.size() - 1).mCharCount = size;
        keyInfo.mChapters.get(keyInfo.mChapters.size() - 1).mSegmentsCount = chapterData.m_items.size();
    }

    /**
     * Only the scan pass records the final chapter's size here and reports true.
     */
    public boolean finalizeChapter() {

        if (currentChapter == -1) {
            computeChapterSize();
            return true;
        }
        return false;
    }

    public void setTitle() {
        // Text gathered between startCollecting and stopCollecting becomes the book title and is
        // cleared; an empty builder keeps the title taken from the file name.
        if (textBuilder.length() > 0) {
            bookTitle = textBuilder.toString();
            textBuilder.delete(0, textBuilder.length());
        }
    }

    public void startCollecting() {
        collecting = true;
    }

    public void stopCollecting() {
        collecting = false;
    }
}
