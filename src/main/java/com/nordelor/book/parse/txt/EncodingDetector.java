package com.nordelor.book.parse.txt;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Guesses the charset of a text file: a byte-order mark first, then juniversalchardet over the
 * leading part of the file.
 */
public class EncodingDetector {
    /** At most this many bytes are fed to the detector. */
    private static final int MAX_SAMPLE = 1024 * 1024;

    /**
     * Returns a Java charset name (as Charset.name() spells it), or null when the text could not
     * be told apart from ASCII, the detector was not sure, or the file cannot be read; callers
     * then fall back to their default.
     */
    public static String detectEncoding(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buf = new byte[8192];
            int n = in.read(buf);
            if (n <= 0) {
                return null;
            }
            if (n >= 3 && (buf[0] & 0xff) == 0xEF && (buf[1] & 0xff) == 0xBB && (buf[2] & 0xff) == 0xBF) {
                return "UTF-8";
            }
            // UTF-16 reads the byte order from the mark and drops it.
            if (n >= 2 && (((buf[0] & 0xff) == 0xFF && (buf[1] & 0xff) == 0xFE)
                    || ((buf[0] & 0xff) == 0xFE && (buf[1] & 0xff) == 0xFF))) {
                return "UTF-16";
            }
            UniversalDetector detector = new UniversalDetector(null);
            int total = 0;
            while (n > 0 && !detector.isDone() && total < MAX_SAMPLE) {
                detector.handleData(buf, 0, n);
                total += n;
                n = in.read(buf);
            }
            // Only a detector that became sure is taken; its last-moment guesses on short or
            // ambiguous text (say TIS-620 for two GBK characters) are not.
            boolean sure = detector.isDone();
            detector.dataEnd();
            String name = detector.getDetectedCharset();
            if (!sure || name == null || name.equalsIgnoreCase("US-ASCII")) {
                return null;
            }
            return Charset.isSupported(name) ? Charset.forName(name).name() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
