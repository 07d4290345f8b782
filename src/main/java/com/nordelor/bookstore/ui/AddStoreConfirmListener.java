/*
 * Confirm handler for the add-store dialog that BookStoreAdapter.onClick opens. It reads the
 * trimmed name and URL, prefixes the URL through the adapter's normalizeUrl, and hands new URLs to
 * addStore. An empty field or an already listed URL shows a warning instead. In those two cases it
 * clears the input dialog's private mShowing flag by reflection, so the input dialog stays on
 * screen under the warning; on success it sets the flag to true so the dialog closes.
 */
package com.nordelor.bookstore.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.EditText;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

import java.lang.reflect.Field;

class AddStoreConfirmListener implements DialogInterface.OnClickListener {
    AddStoreConfirmListener( BookStoreAdapter adapter, EditText n, EditText u) {
        this.adapter = adapter;
        nameInput = n;
        urlInput = u;
    }

    final BookStoreAdapter adapter;

    private final EditText nameInput;
    private final EditText urlInput;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both fields must be non-blank after trimming; a name made only of spaces counts as empty
        // and takes the else branch.
        if (!(nameInput.getText().toString().trim().equals("") || urlInput
                .getText().toString().trim().equals(""))) {
            String name = nameInput.getText().toString().trim();
            String url = urlInput.getText().toString().trim();
            String newUrl = adapter.normalizeUrl(url.trim());
            // containsUrl compares exactly and case-sensitively against every listed entry, local
            // or not.
            if (adapter.containsUrl(newUrl.trim())) {
                // Keep the input dialog open while the duplicate warning is shown.
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The warning is built on the Bookstore instance rather than on this dialog; its
                // OK button has no listener and only closes the warning.
                Resources r = Bookstore.getInstance().getResources();
                new android.app.AlertDialog.Builder(Bookstore.getInstance())
                        .setTitle(
                                r
                                        .getString(R.string.bookstore_homepage_dialog_tip) )
                        .setMessage(
                                r
                                        .getString(R.string.bookstore_homepage_dialog_thiscatalogexit_msg) )
                        .setPositiveButton(
                                r
                                        .getString(R.string.bookstore_homepage_dialog_ok), null ).show();
            } else {
                // addStore appends the entry as non-local, writes it to the database and refreshes
                // the list.
                adapter.addStore(name, newUrl);
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // Resets the flag in case an earlier rejected attempt left it false, so this
                    // click really dismisses the dialog.
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Empty name or URL: keep the input dialog open the same way, so the typed text stays
            // available for correction.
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
                    .setTitle(
                            r
                                    .getString(R.string.bookstore_homepage_dialog_uncreatebookstore_title) )
                    .setMessage(
                            r
                                    .getString(R.string.bookstore_homepage_dialog_enterbookstorename_msg) )
                    .setPositiveButton(
                            r
                                    .getString(R.string.bookstore_homepage_dialog_ok), null ).show();
        }
    }
}
