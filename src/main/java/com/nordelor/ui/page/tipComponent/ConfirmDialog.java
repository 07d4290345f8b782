/*
 * Wraps an AlertDialog whose two buttons run app-wide actions chosen by two integer codes given at
 * construction. The constructor builds the dialog, attaches a key listener, and adds a click
 * listener for each button whose label is non-empty. Those listeners call back into
 * runPrimaryAction, which switches on type, or runSecondaryAction, which switches on mode. Both
 * switches act through static state of MyBookActivity and AppState, so that activity must exist
 * before a button is pressed.
 */
package com.nordelor.ui.page.tipComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.update.AppState;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.util2.DeviceUtils;

public class ConfirmDialog {

	/**
	 * Picks the confirm-button branch; a code with no case below, such as 1 or 5, makes that
	 * button run nothing here.
	 */
	private int type;
	private AlertDialog dialog;
	/**
	 * Picks the second-button branch; only 3, 4, 6 and 7 have cases.
	 */
	private int mode;
	public ConfirmDialog(Context context, String title, String tip, String action, String action2, int type, int mode, String param) {
		this.type = type;
		this.mode = mode;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(tip);
		dialog = builder.create();

		dialog.setOnKeyListener(new ConfirmKeyListener(this));
		// A null or empty label leaves that button off the dialog, so its action can never run.
		if (action != null && !action.equals(""))
			dialog.setButton(action, new ConfirmPositiveListener(this)); //确认button
		if (action2 != null && !action2.equals(""))
			dialog.setButton2(action2, new ConfirmNegativeListener(this));
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	final void runPrimaryAction() {
		switch (type) {
		case 2:
			// "verify_clear_all" (MyBookActivity.confirmClearAll): every book and cache is cleared.
			MyBookActivity.getInstance().clearAllCaches();
			break;
		case 3:
			dialog.dismiss();
			MyBookActivity.getInstance().exitApp();
			break;
		// Cases 6 and 7 run the same steps: open the market page only when an update URL is known,
		// then exit the app either way.
		case 6:
			if (AppState.updateUrl != null)
				DeviceUtils.openMarket(AppState.updateUrl, MyBookActivity.instance);
			MyBookActivity.getInstance().exitApp();
			break;
		case 7:
			if (AppState.updateUrl != null)
				DeviceUtils.openMarket(AppState.updateUrl, MyBookActivity.instance);
			MyBookActivity.getInstance().exitApp();
			break;
		case 8:
			// "del_confirmation" on a group (context item 16): MyBookActivity.selectedPosition is the
			// group row to delete.
			PageHolder currentHolder = BookManager.getInstance().getCurrent();
			Page_bookcase shelf = MyBookActivity.mainScreen.bookcasePage;
			// The group selection runs only while the current page holder is of type 2 and the
			// bookcase's group view exists; otherwise the press does nothing.
			if (currentHolder != null && currentHolder.getType() == 2 && shelf != null && shelf.styleGroup != null)
				shelf.styleGroup.bookManager.selectGroup(MyBookActivity.selectedPosition);
			break;
		case 4:
			MyBookActivity.getInstance().startActivity(new Intent(MyBookActivity.getInstance(), DirBrowser.class));
			break;
		}
	}

	final void runSecondaryAction() {
		switch (mode) {
		case 3:
			MyBookActivity.getInstance().exitApp();
			break;
		case 6:
			if (AppState.updateUrl != null)
				DeviceUtils.openMarket(AppState.updateUrl, MyBookActivity.instance);
			MyBookActivity.getInstance().exitApp();
			break;
		case 7:
			if (AppState.updateUrl != null)
				DeviceUtils.openMarket(AppState.updateUrl, MyBookActivity.instance);
			MyBookActivity.getInstance().exitApp();
			break;
		case 4:
			MyBookActivity.getInstance().startActivity(new Intent(MyBookActivity.getInstance(), DirBrowser.class));
			break;
		}
	}

	public void showDialog() {
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dismissDialog() {
		dialog.cancel();
	}

}
