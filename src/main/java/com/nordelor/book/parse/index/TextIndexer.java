package com.nordelor.book.parse.index;

import android.content.Context;

import com.nordelor.book.parse.txt.ChapterScanCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Background scanner of the chapter titles of a TXT book. It reads the file with the book's
 * encoding, so every offset it reports is a character position as CBTxtParser counts them, and
 * passes each title line to a ChapterScanCallback: onChapter for every title, onFinish at the end
 * of the text, onStop when cancelled (with the offset to resume from). One scan runs at a time;
 * starting another, or cancel(), stops the running one first.
 */
public class TextIndexer {
    /**
     * Title lines: "第十二章 ...", "第3回", "第一节", "第二卷", also 集/部/篇, and "Chapter 12" or
     * "CHAPTER XII". The line is matched after its leading and trailing blanks are trimmed; a
     * line with sentence punctuation (，。！？；) is text that starts like a title, not a title.
     */
    public static final Pattern DEFAULT_TITLE_PATTERN = Pattern.compile(
            "^(?!.*[，。！？；])(第[0-9０-９零〇一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]+[章回节卷集部篇]"
            + "|(?i:chapter)\\s*([0-9]+|[IVXLCDMivxlcdm]+)\\b).*");

    /** Longer lines are text, not titles. */
    private static final int MAX_TITLE_LENGTH = 40;

    private final ChapterScanCallback defaultCallback;
    private ScanThread thread;

    /**
     * The callback is used by scans started without one. The context is not needed to read the
     * file.
     */
    public TextIndexer(Context context, ChapterScanCallback callback) {
        this.defaultCallback = callback;
    }

    /**
     * Scans path from startCharOffset (0 for the whole book; otherwise the offset a previous scan
     * reported, and the scan goes on at the next line start). titlePattern may be null for
     * DEFAULT_TITLE_PATTERN.
     */
    public synchronized void startIndexing(String path, String encoding, long startCharOffset, int bookId,
            ChapterScanCallback callback, Pattern titlePattern) {
        cancel();
        thread = new ScanThread(path, encoding, startCharOffset, bookId,
                callback != null ? callback : defaultCallback,
                titlePattern != null ? titlePattern : DEFAULT_TITLE_PATTERN);
        thread.start();
    }

    /**
     * Stops the running scan and waits for it, so its onStop has been delivered on return.
     */
    public synchronized void cancel() {
        ScanThread t = thread;
        thread = null;
        if (t != null && t.isAlive()) {
            t.cancelled = true;
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    /** Returns the trimmed title when line is a chapter title, else null. */
    static String titleOf(String line, Pattern pattern) {
        int start = 0;
        int end = line.length();
        while (start < end && isBlank(line.charAt(start))) start++;
        while (end > start && isBlank(line.charAt(end - 1))) end--;
        if (end == start || end - start > MAX_TITLE_LENGTH) {
            return null;
        }
        String title = line.substring(start, end);
        return pattern.matcher(title).matches() ? title : null;
    }

    private static boolean isBlank(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\u3000' || ch == '\u00a0' || ch == '\ufeff';
    }

    private static class ScanThread extends Thread {
        final String path;
        final String encoding;
        final long startOffset;
        final int bookId;
        final ChapterScanCallback callback;
        final Pattern pattern;
        volatile boolean cancelled = false;

        ScanThread(String path, String encoding, long startOffset, int bookId,
                ChapterScanCallback callback, Pattern pattern) {
            super("TextIndexer");
            this.path = path;
            this.encoding = encoding;
            this.startOffset = startOffset < 0 ? 0 : startOffset;
            this.bookId = bookId;
            this.callback = callback;
            this.pattern = pattern;
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            // Offset of the first character of the line being read; the resume point.
            long lineStart = startOffset;
            try {
                FileInputStream in = new FileInputStream(path);
                reader = new BufferedReader(encoding != null && encoding.length() > 0
                        ? new InputStreamReader(in, encoding) : new InputStreamReader(in), 16384);
                long pos = 0;
                if (startOffset > 0) {
                    // Resuming: go on at the next line start unless the offset is one already.
                    pos = reader.skip(startOffset - 1);
                    int ch = reader.read();
                    if (ch >= 0) pos++;
                    while (ch >= 0 && ch != '\n') {
                        ch = reader.read();
                        if (ch >= 0) pos++;
                    }
                    lineStart = pos;
                }
                StringBuilder line = new StringBuilder();
                char[] buf = new char[8192];
                int n;
                while (!cancelled && (n = reader.read(buf)) > 0) {
                    for (int i = 0; i < n; i++) {
                        char ch = buf[i];
                        pos++;
                        if (ch == '\n') {
                            report(line, lineStart);
                            line.setLength(0);
                            lineStart = pos;
                            if (cancelled) break;
                        } else if (line.length() <= MAX_TITLE_LENGTH * 2) {
                            line.append(ch);
                        }
                    }
                }
                if (cancelled) {
                    callback.onStop(bookId, lineStart);
                } else {
                    report(line, lineStart);
                    callback.onFinish(bookId, pos);
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onStop(bookId, lineStart);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void report(StringBuilder line, long lineStart) {
            if (line.length() > 0) {
                String title = titleOf(line.toString(), pattern);
                if (title != null) {
                    callback.onChapter(title, lineStart, bookId);
                }
            }
        }
    }
}
