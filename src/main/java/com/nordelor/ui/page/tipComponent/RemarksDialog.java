/*
 * Shows a note editor: a tall EditText prefilled with existing text, inside an AlertDialog with
 * finish and cancel buttons. The position and PageListener are stored before showing, so
 * RemarksConfirmListener can report the edited text for that position. The dialog is static, so
 * each call replaces the one the listeners close.
 */
package com.nordelor.ui.page.tipComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.readerui.PageListener;
import com.nordelor.cbbook.MyBookActivity;

public class RemarksDialog {//用户备注

	public EditText input;
	int position;
	private Context context;
	PageListener remarkTarget;
	static AlertDialog dialog = null;

	public RemarksDialog(Context context) {
		this.context = context;
	}

	//显示备注弹出框
	public void showRemarkDialog(String s, int i, PageListener l) {
		this.position = i;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(MyBookActivity.getInstance().getString(R.string.remarks) + ":");
		builder.setPositiveButton(R.string.finish, //完成
				new RemarksConfirmListener(this));
		builder.setNegativeButton(R.string.cancel,//取消
				new RemarksCancelListener(this));
		remarkTarget = l;
		AlertDialog.Builder inputBuilder = builder;
		input = new EditText(context);
		input.setGravity(Gravity.TOP);
		EditText editText = input;
		editText.setText(s);
		// Height is half the screen height, by a right shift of one; for example, 1280 gives 640.
		editText.setHeight(DisplayConfig.getScreenHeight() >> 1);
		editText.selectAll();
		editText.setFocusable(true);
		inputBuilder.setView(editText);
		dialog = builder.create();
		dialog.show();
		input.requestFocus();
	}

}
