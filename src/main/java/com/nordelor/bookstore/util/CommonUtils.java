/*
 * Stream and intent helpers: readAll drains a stream into a byte array, and openUrl asks the
 * system to view a URL, showing a toast when the URL is empty or starting the activity fails.
 */
package com.nordelor.bookstore.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {   
    /**
     * Reads one byte at a time until -1 and does not close the stream; synchronized makes calls
     * from different threads run one after another.
     */
    public static synchronized byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        while (true) {
            b = in.read(); 
            if (b == -1) break;
            bos.write(b);
        }
        bos.flush();
        return bos.toByteArray();
    }
    
    public static void openUrl(Activity act, String url) {
        if (url == null || url.length() == 0) {
            Toast.makeText(act, "Cann't open", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(new Intent(Intent.ACTION_VIEW, uri));
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "Cann't open", Toast.LENGTH_SHORT).show();
        }
    }
}
