/*
 * Behaves like the OK variant: the click changes no store state and only flags its dialog as still
 * showing. The home list attaches it to the category 3 cannot-open dialog.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class KeepOpenWarningListener implements DialogInterface.OnClickListener {
    final BookStoreHomePageListView listView;

    KeepOpenWarningListener(BookStoreHomePageListView homePage) {
        this.listView=homePage;
    }
    public void onClick(DialogInterface dialog, int which) {
        // marks the dialog as still showing so the click does not dismiss it
        try {  
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing" );  
            field.setAccessible( true );  
            field.set(dialog, true);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
    }
}
