package com.nordelor.bookstore.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class DialogShowingListener implements DialogInterface.OnClickListener {
	final TypeListView owner;

	DialogShowingListener(TypeListView owner) {
		this.owner = owner;
	}

	/**
	 * Sets the private mShowing field of the dialog's superclass by reflection. If that fails, the
	 * error is only printed and the click proceeds as usual.
	 */
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Mark the dialog as still showing so the click does not dismiss it
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
