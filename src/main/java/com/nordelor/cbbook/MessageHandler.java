package com.nordelor.cbbook;

import android.os.Handler;
import android.os.Message;

import com.app.state.BookManager;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.config.ScreenMetrics;
import com.nordelor.ui.page.bookcase.Page_bookcase;

/**
 * Message 0 comes from RefreshTimerTask; message 255 comes from ImportBooksThread when import
 * finishes.
 */
class MessageHandler
        extends Handler {
    MessageHandler(MyBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            // The offset is subtracted again on every message 0, so repeated messages add up.
            MyBookActivity.offset = MyBookActivity.getMoveOffset(activity);
            ScreenMetrics.leftInset -= MyBookActivity.offset;
            ReaderSettings.topInset -= MyBookActivity.offset;

        } else if (message.what == 255) {
            // In states 2 and 7 the bookcase is redrawn by view mode: 0 refreshes the list
            // adapter, 1 rebuilds the mode. Other modes do nothing.
            byte state = BookManager.getInstance().getStateManager().getState();
            if (2 == state) {
                switch (Page_bookcase.viewMode) {
                    case 0:
                        MyBookActivity.screen.bookcasePage.bookcaseList.adapter.refresh();
                        break;
                    case 1:
                        MyBookActivity.screen.bookcasePage.showViewMode(Page_bookcase.viewMode, true);
                        break;

                    default:
                        break;
                }
            } else if (7 == state) {
                // State 7 also posts 36 to the screen before refreshing.
                MyBookActivity.screen.postMessage(36);
                //刷新书架
                if (MyBookActivity.screen.bookcasePage != null) {
                    switch (Page_bookcase.viewMode) {
                        case 0:
                            MyBookActivity.screen.bookcasePage.bookcaseList.adapter.refresh();
                            break;
                        case 1:
                            MyBookActivity.screen.bookcasePage.showViewMode(Page_bookcase.viewMode, true);
                            break;

                        default:
                            break;
                    }
                }
            }

            MyBookActivity.screen.bookcasePage.refreshView();

            // Closes the import progress dialog once the refresh is done.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }

    final MyBookActivity activity;
}
