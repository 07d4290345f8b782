package com.nordelor.ui.page.tipComponent;

import android.content.DialogInterface;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.ui.menu.systemSet.SystemSetPage;

/**
 * Applies the charset tapped in the encoding list. It records the index as the shared selection
 * and re-decodes the open book only when the current page holder is of type 6. It then updates the
 * settings page label, closes the shared dialog and saves all settings.
 */
class EncodingClickListener implements DialogInterface.OnClickListener {
	EncodingClickListener(EncodingDialog e) {
		owner = e;
	}
	public void onClick(DialogInterface dialog, int which) {
		EncodingDialog.selectedCharsetIndex = which;
		PageHolder curHolder = BookManager.getInstance().getCurrent();
		if (curHolder != null && curHolder.getType() == 6) 
			ReaderController.getInstance().changeEncoding((String)owner.charsets.get(which));
        SystemSetPage.getInstance().setCodingLabel((String)owner.charsets.get(which));
		EncodingDialog.dialog.dismiss();
		BookDatabase.getInstance().saveAllSettings();
	}
	
	final EncodingDialog owner;
}
