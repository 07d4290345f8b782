package com.nordelor.book.parse.fb2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nordelor.book.parse.BookFileUtil;
import com.nordelor.book.parse.data.TypedValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Images of an FB2 book: the base64 &lt;binary id="..."&gt; elements, referenced as "#id" by
 * &lt;image l:href="#id"/&gt;, and the cover named in description/title-info/coverpage.
 */
public class Fb2ImageLoader {
    private final String path;
    /** Sizes already read, by binary id: {width, height}. */
    private final Map<String, int[]> sizes = new HashMap<String, int[]>();

    /** bookId is the caller's; the images are read from the file at path. */
    public Fb2ImageLoader(int bookId, String path) {
        this.path = path;
    }

    /**
     * With decode false, returns the image's size as TypedValue(width, height, ref), or null when
     * the binary is missing or no image. With decode true, the value is the Bitmap scaled down to
     * fit width x height (any size when they are not positive), or null when it cannot be decoded.
     */
    public TypedValue load(String ref, int width, int height, boolean decode) {
        String id = ref != null && ref.startsWith("#") ? ref.substring(1) : ref;
        if (!decode) {
            int[] size = sizes.get(id);
            if (size == null) {
                byte[] data = readBinary(id);
                if (data == null) return null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (options.outWidth <= 0 || options.outHeight <= 0) return null;
                size = new int[] { options.outWidth, options.outHeight };
                sizes.put(id, size);
            }
            return new TypedValue(size[0], size[1], ref);
        }
        byte[] data = readBinary(id);
        if (data == null) return new TypedValue(0, 0, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
            sample = Math.max(1, Math.max(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        return new TypedValue(w, h, bitmap);
    }

    /** The cover image fitted to width x height, or null when the book names none. */
    public Bitmap loadCover(int width, int height) {
        String ref = findCoverRef();
        if (ref == null) return null;
        return (Bitmap) load(ref, width, height, true).value;
    }

    /** The href of the first image inside &lt;coverpage&gt;. */
    private String findCoverRef() {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            boolean inCoverpage = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    if (name.equals("coverpage")) {
                        inCoverpage = true;
                    } else if (inCoverpage && name.equals("image")) {
                        return Fb2ChapterParser.href(parser);
                    } else if (name.equals("body")) {
                        return null;
                    }
                } else if (event == XmlPullParser.END_TAG && localName(parser.getName()).equals("coverpage")) {
                    inCoverpage = false;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BookFileUtil.closeQuietly(in);
        }
        return null;
    }

    /** The decoded bytes of &lt;binary id="id"&gt;, or null. */
    private byte[] readBinary(String id) {
        if (id == null) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && localName(parser.getName()).equals("binary")
                        && id.equals(parser.getAttributeValue(null, "id"))) {
                    return Base64.decode(parser.nextText(), Base64.DEFAULT);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // bad base64
            e.printStackTrace();
        } finally {
            BookFileUtil.closeQuietly(in);
        }
        return null;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return (colon >= 0 ? name.substring(colon + 1) : name).toLowerCase();
    }
}
