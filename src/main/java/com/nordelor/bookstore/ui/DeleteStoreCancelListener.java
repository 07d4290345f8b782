/*
 * Cancel handler for the delete confirmation. Through reflection it sets the dialog's private
 * mShowing flag to true, so pressing cancel dismisses the dialog as usual; reflection errors are
 * printed.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class DeleteStoreCancelListener implements DialogInterface.OnClickListener{
	DeleteStoreCancelListener( ItemActionListener l) {
		listener = l;
	}
	

	final ItemActionListener listener;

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
	}}
