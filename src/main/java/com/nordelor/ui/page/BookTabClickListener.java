/*
 * Click handler for the books tab. It closes the bottom menu bar if it is open, changes the title
 * bar so only the edit button shows, and takes the bookcase book manager out of edit mode.
 */
package com.nordelor.ui.page;

import android.view.View;

import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.BottomMenuBar;

/**
 * Handles click on the books tab — shows edit button, hides search/done.
 */
class BookTabClickListener implements View.OnClickListener {
    final Title title;

    BookTabClickListener(Title title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        if (BottomMenuBar.getInstance(MyBookActivity.instance).isShowing()) {
            BottomMenuBar.getInstance(MyBookActivity.instance).dismiss();
        }
        title.searchButton.setVisibility(View.GONE);
        title.doneButton.setVisibility(View.GONE);
        title.editButton.setVisibility(View.VISIBLE);
        // Counterpart of ManageTabClickListener, which puts the same book manager into edit mode.
        MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.exitEditMode();
    }
}
