/*
 * Reapplies the bookcase's current view style and reloads its books; it runs on the UI thread.
 */
package com.nordelor.cbbook;

import com.nordelor.ui.page.bookcase.Page_bookcase;

class BookcaseRefresher implements Runnable
{

    @Override
    public void run()
    {
        MyBookActivity.mainScreen.bookcasePage.setViewStyle(Page_bookcase.viewStyle, true);
        MyBookActivity.mainScreen.bookcasePage.refreshBooks();
    }
}
