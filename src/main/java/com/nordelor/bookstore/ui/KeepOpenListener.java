package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * Dialog button listener that sets mShowing back to true, so a dialog held open earlier by
 * clearing the flag can close on this click.
 */
class KeepOpenListener implements DialogInterface.OnClickListener {
    KeepOpenListener(BookStoreHomePageListView l) {
        listView = l;
    }

    final BookStoreHomePageListView listView;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Setting the dialog's private mShowing flag to true lets it close; false keeps it open.
        try {
            // The lookup assumes the dialog's direct superclass declares mShowing; if not, it
            // throws and the exception is only logged.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
