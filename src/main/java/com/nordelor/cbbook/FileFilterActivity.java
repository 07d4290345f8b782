package com.nordelor.cbbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordelor.book.parse.BookParser;

/**
 * Takes ACTION_VIEW for a book file, leaves its path in MyBookActivity.pendingFilePath and
 * forwards the incoming intent to MyBookActivity.
 */
public class FileFilterActivity extends Activity {

    public static FileFilterActivity instance = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );
        instance = this;
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            String path = data.getPath();
            // -1 means no known book format, and then nothing is forwarded.
            int n = BookParser.getFormatFromName(path);
            if(n != -1)
            {
                MyBookActivity.pendingFilePath = path;
                // The running MyBookActivity (singleTask) comes to the front and reads the path
                // in onResume.
                final Intent newIntent = new Intent();
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                newIntent.setAction(Intent.ACTION_VIEW);
                newIntent.setData(data);
                newIntent.setClass( this, MyBookActivity.class );
                this.startActivity( newIntent );
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Finishing in onStart keeps this activity off screen.
        finish();
    }
}
