/*
 * Click handler for the manage-books tab and counterpart of BookTabClickListener. It closes the
 * bottom menu bar if it is open, leaves only the done button visible in the title bar, and puts
 * the bookcase book manager into edit mode.
 */
package com.nordelor.ui.page;

import android.view.View;

import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.BottomMenuBar;

/**
 * Handles click on "manage books" tab — shows done button, hides edit/search.
 */
class ManageTabClickListener implements View.OnClickListener {
    final Title title;

    ManageTabClickListener(Title title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        if (BottomMenuBar.getInstance(MyBookActivity.instance).isShowing()) {
            BottomMenuBar.getInstance(MyBookActivity.instance).dismiss();
        }
        title.searchButton.setVisibility(View.GONE);
        title.editButton.setVisibility(View.GONE);
        title.doneButton.setVisibility(View.VISIBLE);
        // BookTabClickListener calls exitEditMode on the same object to undo this.
        MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.enterEditMode();
    }
}
