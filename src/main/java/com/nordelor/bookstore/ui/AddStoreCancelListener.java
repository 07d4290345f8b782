/*
 * Cancel handler for the add-store dialog. Through reflection it sets the platform dialog's
 * private mShowing flag back to true, so pressing cancel dismisses the dialog as usual. Any
 * reflection error is printed and ignored.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class AddStoreCancelListener implements DialogInterface.OnClickListener {
	AddStoreCancelListener( BookStoreAdapter adapter) {
		this.adapter = adapter;
	}
	
	final BookStoreAdapter adapter;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
