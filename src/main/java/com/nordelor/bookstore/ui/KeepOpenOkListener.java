/*
 * Button handler that changes no store data and only keeps its dialog showing after the click.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class KeepOpenOkListener implements DialogInterface.OnClickListener {
    final BookStoreHomePageListView listView;

    KeepOpenOkListener(BookStoreHomePageListView homePage) {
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
