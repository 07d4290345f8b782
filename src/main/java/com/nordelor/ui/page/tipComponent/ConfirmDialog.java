package com.nordelor.ui.page.tipComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.book.pages.BookManager;
import com.book.pages.PageHolder;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.state.AppState;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.util2.DeviceUtils;

/**
 * Generic two-button confirm: type picks the first button's action, mode the second's.
 */
public class ConfirmDialog {

	private int type;
	private AlertDialog dialog;
	private int mode;
	public ConfirmDialog(Context context, String title, String tip, String action, String action2, int type, int mode, String param) {
		this.type = type;
		this.mode = mode;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(tip);
		dialog = builder.create();

		// Every key pressed while the dialog is showing goes through ConfirmKeyListener.
		dialog.setOnKeyListener(new ConfirmKeyListener(this));
		// A null or empty label means that button is not added.
		if (action != null && !action.equals(""))
			dialog.setButton(action, new ConfirmPositiveListener(this)); //确认button
		if (action2 != null && !action2.equals(""))
			dialog.setButton2(action2, new ConfirmNegativeListener(this));
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	final void runPrimaryAction() {
		// Unknown types do nothing, though the button click still closes the dialog.
		switch (type) {
		case 2:
			PageHolder currentHolder = BookManager.getInstance().getCurrentHolder();
			// Acts only on a type-2 holder: viewMode 1 returns to the bookcase, otherwise the page
			// navigator hides.
			if (currentHolder != null && currentHolder.getType() == 2)
				if (Page_bookcase.viewMode == 1)
					MyBookActivity.currentActivity.backToBookcase();
				else
					MyBookActivity.pageHost.readerPage.bottomBar.pageNavigator.hide();
			break;
		case 3:
			// Dismissed before exiting so the dialog does not outlive the activity.
			dialog.dismiss();
			MyBookActivity.currentActivity.exitApp();
			break;
		// Types 6 and 7 behave the same: open the market page if the package is known, then exit
		// either way.
		case 6:
			if (AppState.packageName != null)
				DeviceUtils.openMarket(AppState.packageName, MyBookActivity.currentActivity);
			MyBookActivity.currentActivity.exitApp();
			break;
		case 7:
			if (AppState.packageName != null)
				DeviceUtils.openMarket(AppState.packageName, MyBookActivity.currentActivity);
			MyBookActivity.currentActivity.exitApp();
			break;
		case 8:
			// MyBookActivity.pendingPage must be set before this dialog is shown.
			MyBookActivity.pageHost.readerPage.bottomBar.pageNavigator.goToPage(MyBookActivity.pendingPage);
			break;
		case 4:
			MyBookActivity.getActivity().startActivity(new Intent(MyBookActivity.getActivity(), DirBrowser.class));
			break;
		}
	}

	final void runSecondaryAction() {
		// Mode 2 always returns to the bookcase, without the holder check in runPrimaryAction.
		switch (mode) {
		case 2:
			MyBookActivity.currentActivity.backToBookcase();
			break;
		case 3:
			MyBookActivity.currentActivity.exitApp();
			break;
		case 6:
			if (AppState.packageName != null)
				DeviceUtils.openMarket(AppState.packageName, MyBookActivity.currentActivity);
			MyBookActivity.currentActivity.exitApp();
			break;
		case 7:
			if (AppState.packageName != null)
				DeviceUtils.openMarket(AppState.packageName, MyBookActivity.currentActivity);
			MyBookActivity.currentActivity.exitApp();
			break;
		case 4:
			MyBookActivity.getActivity().startActivity(new Intent(MyBookActivity.getActivity(), DirBrowser.class));
			break;
		}
	}

	public void showDialog() {
		// Failures from show are logged, and the dialog simply does not appear.
		try {
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dismissDialog() {
		// cancel() also fires any cancel listener, unlike dismiss().
		dialog.cancel();
	}

}
