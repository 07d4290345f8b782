/*
 * Handler for two message codes from the activity: 0 takes the status bar height off the global
 * screen and content heights, and 255 refreshes the bookcase after an import and closes the import
 * progress dialog. Other codes are ignored.
 */
package com.nordelor.cbbook;

import android.os.Handler;
import android.os.Message;

import com.nordelor.ui.page.BookManager;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.ui.page.bookcase.Page_bookcase;

class MessageHandler
        extends Handler {
    MessageHandler(MyBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            MyBookActivity.statusBarHeight = MyBookActivity.getStatusBarHeight(activity);
            // Each message 0 subtracts again: a 1280-pixel screen with a 50-pixel bar becomes
            // 1230, then 1180 after a second message.
            DisplayConfig.screenHeight -= MyBookActivity.statusBarHeight;
            ReaderSettings.contentHeight -= MyBookActivity.statusBarHeight;

        } else if (message.what == 255) {
            PageHolder current = BookManager.getInstance().getCurrent();
            // A missing current page counts as type 0, which matches neither branch below.
            byte state = current == null ? 0 : current.getType();
            if (2 == state) {
                // Style 0 reloads the book list and style 1 reapplies the same style with true;
                // any other style is left alone.
                switch (Page_bookcase.viewStyle) {
                    case 0:
                        MyBookActivity.mainScreen.bookcasePage.refreshBooks();
                        break;
                    case 1:
                        MyBookActivity.mainScreen.bookcasePage.setViewStyle(Page_bookcase.viewStyle, true);
                        break;

                    default:
                        break;
                }
            } else if (7 == state) {
                // For type 7 the main screen first gets message 36, and the bookcase is refreshed
                // only if it exists.
                MyBookActivity.mainScreen.postMessage(36);
                //刷新书架
                if (MyBookActivity.mainScreen.bookcasePage != null) {
                    switch (Page_bookcase.viewStyle) {
                        case 0:
                            MyBookActivity.mainScreen.bookcasePage.refreshBooks();
                            break;
                        case 1:
                            MyBookActivity.mainScreen.bookcasePage.setViewStyle(Page_bookcase.viewStyle, true);
                            break;

                        default:
                            break;
                    }
                }
            }

            // This runs for every 255 message, whatever the page type.
            MyBookActivity.mainScreen.bookcasePage.refreshCurrentPage();

            if (activity.importProgressDialog != null) {
                activity.importProgressDialog.dismiss();
            }
        }
    }

    final MyBookActivity activity;
}
