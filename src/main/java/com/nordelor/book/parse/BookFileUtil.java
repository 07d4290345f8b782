/*
 * Stores values in files and reads them back: serializable objects through Java object streams,
 * and bitmaps as JPEG. The save and load methods print the stack trace of any exception and return
 * false or null, and they return the same for a null argument, so callers test the result instead
 * of catching.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BookFileUtil {

    /**
     * Overwrites filePath with the serialized form of obj; an object graph holding a
     * non-serializable value makes writeObject throw, which ends here as false.
     */
    public static boolean saveObject(String filePath, Object obj) {
        if (filePath == null)
            return false;
        if (obj == null)
            return false;

        try (FileOutputStream mOutputStream = new FileOutputStream(filePath)) {
            // The object stream is not a resource of the try block, so flush has to push its
            // buffered bytes into the file stream before that stream closes.
            ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(mOutputStream);
            mObjectOutputStream.writeObject(obj);
            mObjectOutputStream.flush();
            mOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Object loadObject(String filePath) {
        Object value = null;
        if (filePath == null)
            return value;

        File file = new File(filePath);
        // A missing path or a directory gives null without opening anything; unreadable data or an
        // unknown class gives null as well.
        if (file.exists() && file.isFile()) {
            try (FileInputStream inputStream = new FileInputStream(filePath)) {
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                value = objectInputStream.readObject();
                inputStream.close();
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null)
            return false;
        if (filePath == null)
            return false;
        boolean saved = false;
        try {
            File file = new File(filePath);
            // The result of createNewFile is not used; FileOutputStream truncates an existing file
            // anyway.
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    public static Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;
        if (filePath == null)
            return bitmap;
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            // BitmapFactory returns null for data it cannot decode, so null covers both a failed
            // open and an unreadable image.
            bitmap = BitmapFactory.decodeStream(new SkippingInputStream(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** Closes c when it is set; a failing close is only printed. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
