/*
 * Loads an MFBook's cover on the worker thread, then sets it on the ImageView only if the view
 * still carries this task's tag.
 */
package com.nordelor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordelor.ireader.MFBook;

public class BookCoverTask extends ViewTask {

    //构造函数, 传递封面和对应的书籍对象
    public BookCoverTask(ImageView imageView, MFBook book, int tag) {
        super(imageView, book, tag);
    }

    @Override
    void onLoad(Context context) {
        // The load is skipped when the book is already loaded, so repeated tasks for one book load
        // it once.
        if (!((MFBook)data).isLoad()) {
            ((MFBook)data).load(context);
        }
    }

    /**
     * Runs on the UI thread after the runner's isStale check. The tag must be an Integer for the
     * cast, and nothing is shown when the book has no bitmap.
     */
    @Override
    void onDisplay(Context context) {
        //保证加载图片显示对应的View中
        if (((MFBook)data).isLoad() && ((Integer) ((ImageView) view).getTag()).intValue() == tag) {
            Bitmap bitmap = ((MFBook)data).getBitmap();
            if (bitmap != null) {
                ((ImageView)view).setImageBitmap(bitmap);
            }
        }
    }
}
