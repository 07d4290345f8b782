/*
 * Positive-button handler for the delete prompt. It removes the store whose URL the list view
 * holds in pendingUrl, then keeps the dialog showing.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookStoreHomePageListView listView;

    DeleteConfirmListener(BookStoreHomePageListView homePage) {
        this.listView=homePage;
    }
    public void onClick(DialogInterface dialog, int which) {
        // pendingUrl is read at click time, so it is whatever URL the list view handled most
        // recently.
        listView.adapter.removeStoreByUrl(listView.pendingUrl);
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
