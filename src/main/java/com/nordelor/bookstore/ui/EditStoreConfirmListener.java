/*
 * Confirm handler for the edit-store dialog built in ItemActionListener. With both fields
 * non-blank, it passes the trimmed name and URL to the adapter's updateSelectedStore and lets the
 * dialog close. Otherwise it clears the dialog's mShowing flag so the edit dialog stays open, and
 * it shows a warning on top.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.EditText;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

import java.lang.reflect.Field;

class EditStoreConfirmListener implements DialogInterface.OnClickListener{
	EditStoreConfirmListener(ItemActionListener l, EditText n, EditText u) {
		listener = l;
		nameInput = n;
		urlInput = u;
	}

	final ItemActionListener listener;
	
	private final EditText nameInput;
	private final EditText urlInput;


	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!(nameInput.getText().toString().trim().equals("") || urlInput
				.getText().toString().trim().equals(""))) {
			String name = nameInput.getText().toString().trim();
			String url = urlInput.getText().toString().trim();
			// Unlike adding, the URL is neither passed through normalizeUrl nor checked for
			// duplicates, so it is saved as typed after trimming.
			listener.adapter.updateSelectedStore(name, url);
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);

				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With mShowing false, the automatic dismissal after this click does nothing, so the
			// user can correct the text in place.
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);

				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Resources r = Bookstore.getInstance().getResources();
			new android.app.AlertDialog.Builder(Bookstore.getInstance())
					.setTitle(r.getString(R.string.bookstore_homepage_dialog_tip) )
					.setMessage(r.getString(R.string.bookstore_homepage_dialog_unempty_msg) )
					.setPositiveButton(r.getString(R.string.bookstore_homepage_dialog_ok) , null).show();
		}
	}}
