/*
 * Declares the callbacks through which the reading engine reaches the UI that hosts it, on top of
 * ReaderViewCallback. They cover events, looking up paragraphs, chapters, titles and text by
 * position, and adding, updating or removing numbered drawing items. They also cover moving,
 * showing and closing the view. Every method is abstract, so behaviour and threading come from the
 * implementing class.
 */
package com.nordelor.book.reader;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.readerui.PageListener;
import com.nordelor.book.readerui.ReaderViewCallback;

/**
 * Contract between the reading engine and the hosting UI layer.
 */
public interface ReaderHost extends ReaderViewCallback {
    void postEvent(int eventType, int viewId, Object... arguments);
    void sendEvent(int eventType, Object... arguments);

    Context getContext();

    void setTitle(int viewId, String title);
    ItemGroup getParagraph(int position);
    String getName(int position);

    void showMessage(String message);
    void openLink(String link, int toSpecialView, PageListener handler);
    String getChapterTitle(int position);
    TextGroup getChapter(int itemCount);
    String getText(int position);

    void clearCache();

    /**
     * The arguments are positional with generic names, so their meaning is fixed only by the
     * implementation.
     */
    void addItem(int itemType, int arg1, String arg2, int arg3, int arg4, int arg5, float arg6, int arg7, int arg8, int arg9, int arg10, String arg11);
    int addTextItem(int id, int x, int y, String text, float angle, int padding);
    void updateTextItem(int id, int arg1, int arg2, String arg3, float arg4, int arg5);
    void refresh();
    void removeItem(int id);
    void setBounds(int arg1, int arg2);
    void setProgress(int arg1);
    void setSelection(int arg1, int arg2);
    void setLineSpacing(int arg1, float arg2);
    Bitmap getBitmap(int idx);
    void hideLayer(int arg);
    void setPadding(int id, int padding);
    void pause();
    void reset2();
    void setPosition(int idx);
    void showPage(int idx);
    void goToPage(int idx);
    void scrollTo(int left, int top);
    void close();
}
