package com.nordelor.book.parse.txt;

/**
 * Receives the results of the background chapter-title scan of a TXT book (TextIndexer). All
 * offsets are character positions in the text decoded with the book's encoding.
 */
public interface ChapterScanCallback {
    /** A chapter title was found; charOffset is where its line starts. */
    void onChapter(String title, long charOffset, int bookId);

    /** The scan reached the end of the text; pos is the character count read. */
    void onFinish(int bookId, long pos);

    /** The scan was cancelled; a later scan can resume from stopCharOffset. */
    void onStop(int bookId, long stopCharOffset);
}
