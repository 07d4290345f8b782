/*
 * Single shared text-entry dialog. show stores the id, callback and starting text, then builds an
 * AlertDialog with confirm and cancel buttons; inflateAndShow adds an EditText and displays it. On
 * confirm, onConfirm passes the dialog id and the typed text to the MenuSelectListener, so one
 * callback can tell several prompts apart.
 */
package com.nordelor.ui.page.tipComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.MenuSelectListener;

public class InputDialog {
	private MenuSelectListener callback;
	private int dialogId;
	EditText inputView;
	private CharSequence initialText;
	private static InputDialog instance;
	public AlertDialog dialog;
	private InputDialog() {
	}

	public static InputDialog getInstance() {
		if (instance == null)
			instance = new InputDialog();
		return instance;
	}

	/**
	 * While a dialog is showing, a new call is ignored and the earlier id and callback stay in
	 * force.
	 */
	public void show(Context context, String title, String initialText, int maxChars, int dialogId, MenuSelectListener callback) {
		if (dialog != null && dialog.isShowing()) {
			return;
		} else {
			this.dialogId = dialogId;
			this.callback = callback;
			this.initialText = initialText;
			String ok =MyBookActivity.getInstance().getString(R.string.enter);
			String cancel =MyBookActivity.getInstance().getString(R.string.cancel);
			dialog = (new AlertDialog.Builder(context)).setTitle(title)
					.setPositiveButton(ok, new InputConfirmListener(this))
					.setNegativeButton(cancel, new InputCancelListener(this))
					.create();
			inflateAndShow();
		}
	}

	public void inflateAndShow() {
		if (dialog != null) {
			LayoutInflater layoutInflater = (LayoutInflater) MyBookActivity
					.getInstance().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout inputLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.any_input, null);
			this.inputView = (EditText) inputLayout
					.findViewById(R.id.any_input);
			// If the layout has no any_input view, the dialog is never shown.
			if (inputView != null) {
				inputView.setText(initialText);
				// Selecting the whole starting text lets typing replace it at once.
				inputView.selectAll();
				inputView.setGravity(Gravity.LEFT);
				dialog.setView(inputLayout);
				dialog.show();
			}

		}
	}

	final void onConfirm() {
		callback.onMenuSelected(dialogId, inputView.getText().toString());
	}

}
