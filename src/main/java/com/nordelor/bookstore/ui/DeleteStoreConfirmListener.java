/*
 * Confirm handler for deleting a store: it asks the adapter behind the ItemActionListener to
 * remove the selected non-local entry, then sets the dialog's mShowing flag to true so the dialog
 * closes.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class DeleteStoreConfirmListener implements DialogInterface.OnClickListener{
	DeleteStoreConfirmListener( ItemActionListener l) {
		this.listener = l;
	}
	

	final ItemActionListener listener;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener. adapter.deleteSelectedStore();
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
