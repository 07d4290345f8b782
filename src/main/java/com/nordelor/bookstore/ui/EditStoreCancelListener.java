/*
 * Cancel handler for the edit-store dialog. Through reflection it sets the dialog's private
 * mShowing flag to true, so pressing cancel dismisses the dialog normally; reflection errors are
 * printed.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class EditStoreCancelListener implements DialogInterface.OnClickListener{
	EditStoreCancelListener( ItemActionListener l) {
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
	}
	}
