/*
 * Handles the choice made in the long-press action menu that BookStoreAdapter.onItemLongClick
 * builds from R.array.action. It maps the chosen index back to its label, compares that with the
 * edit and delete strings, and works on the entry at the adapter's selectedPosition. Edit opens
 * the store form pre-filled with the entry's name and URL; delete asks for confirmation first.
 * Local entries get a notice instead of either dialog, and the follow-up listeners receive this
 * object to reach the adapter.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

class ItemActionListener implements DialogInterface.OnClickListener{
	ItemActionListener( BookStoreAdapter adapter) {
		this.adapter = adapter;
	}
	
	final BookStoreAdapter adapter;
	
	@Override
	public void onClick(final DialogInterface dialog2, int which) {
		Resources r = Bookstore.getInstance().getResources();
		// The action is identified by its text, so the array entries must match the edit and
		// delete strings exactly; a label matching neither does nothing.
		String action = Bookstore.getInstance().getResources().getStringArray(
				R.array.action)[which];
		if (action.equals(r
				.getString(R.string.bookstore_homepage_dialog_edit))) {
			// selectedPosition was set by the long press that opened this menu.
			BookStoreEntry item = (BookStoreEntry) adapter.items
					.get(adapter.selectedPosition);
			// The add-store layout is reused as the edit form.
			View layout = adapter.inflater.inflate(
					R.layout.bookstore_addstore_dialog, null);
			EditText nameEdit = (EditText) layout
					.findViewById(R.id.bookStoreName);
			EditText urlEdit = (EditText) layout.findViewById(R.id.bookStoreUrl);
			nameEdit.setText(item.name);
			urlEdit.setText(item.url);
			nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			// Local entries cannot be edited; the notice has no listener and just closes.
			if (((BookStoreEntry) adapter.items.get(adapter.selectedPosition)).local) {
				new android.app.AlertDialog.Builder(Bookstore.getInstance())
						.setTitle(r. getString(
								R.string.bookstore_homepage_dialog_tip) )
						.setMessage(r
								.getString(R.string.bookstore_homepage_dialog_dataunmodifu_msg) )
						.setPositiveButton(r.getString(R.string.bookstore_homepage_dialog_ok) , null)
						.show();
			} else {
				// Both buttons get this object as their listener's reference, through which they
				// reach the adapter.
				new android.app.AlertDialog.Builder(Bookstore.getInstance())
						.setTitle(r.getString(R.string.bookstore_homepage_dialog_editbookstore_msg) )
						.setView(layout)
						.setPositiveButton(r.getString(R.string.bookstore_homepage_dialog_ok) ,
								new EditStoreConfirmListener(this, nameEdit, urlEdit))
						.setNegativeButton(r.getString(R.string.bookstore_homepage_dialog_cancel) ,
								new EditStoreCancelListener(this)).show();
			}
		} else if (action.equals(r.getString(R.string.bookstore_homepage_dialog_delete) )) {
			// Local entries cannot be deleted; the notice only explains why.
			if (((BookStoreEntry) adapter.items.get(adapter.selectedPosition)).local) {
				new android.app.AlertDialog.Builder(Bookstore.getInstance())
						.setTitle(r.getString(R.string.bookstore_homepage_dialog_tip))
						.setMessage(
								r
										.getString(R.string.bookstore_homepage_dialog_dataundelete_msg) )
						.setPositiveButton(r.getString(R.string.bookstore_homepage_dialog_ok) , null)
						.show();
			} else {
				// The entry is removed only in DeleteStoreConfirmListener, after the user
				// confirms.
				new android.app.AlertDialog.Builder(Bookstore.getInstance())
						.setTitle(
								r.getString(R.string.bookstore_homepage_dialog_tip) )
						.setMessage(
								r
										.getString(R.string.bookstore_homepage_dialog_realdelete_msg) )
						.setPositiveButton(r.getString(R.string.bookstore_homepage_dialog_ok),
								new DeleteStoreConfirmListener(this) )
						.setNegativeButton(r.getString(R.string.bookstore_homepage_dialog_cancel) ,
								new DeleteStoreCancelListener(this)).show();
			}
		}
	}
}
