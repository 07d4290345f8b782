/*
 * Wraps a yes/no AlertDialog whose body holds five file-type checkboxes; ConfirmListener turns the
 * ticked boxes into type codes and starts a scan, and CancelListener closes it. showDialog must
 * run before the positive button is handled, because it inflates the layout and assigns the
 * checkbox fields that collectSelectedTypes reads.
 */
package com.nordelor.ui.importdir;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.DirBrowser;

import java.util.ArrayList;
import java.util.List;

public class ImportTypeDialog {
	public AlertDialog dialog;
	private Context context;
	public View rootView;
	private CheckBox txtTypeBox;
	private CheckBox epubBox;
	private CheckBox umdBox;
	private CheckBox pdfBox;
	private CheckBox fb2Box;
	/**
	 * Type codes in ascending order: 0 txt, 1 epub, 2 umd, 3 pdf, 4 fb2; null when no box is
	 * ticked.
	 */
	int[] selectedTypes;

	public ImportTypeDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(
						DirBrowser.getInstance().getString(R.string.yes),
						new ConfirmListener(this))
				.setNegativeButton(
						DirBrowser.getInstance().getString(R.string.no),
						new CancelListener(this)).create();
	}

	/**
	 * For example, ticking only txt and pdf gives {0, 3}; ticking nothing gives null rather than
	 * an empty array.
	 */
	final void collectSelectedTypes() {
		List list = new ArrayList();
		if (txtTypeBox.isChecked()) {
			list.add(Integer.valueOf(0));
		}
		if (epubBox.isChecked()) {
			list.add(Integer.valueOf(1));
		}
		if (umdBox.isChecked()) {
			list.add(Integer.valueOf(2));
		}
		if (pdfBox.isChecked()) {
			list.add(Integer.valueOf(3));
		}
		if (fb2Box.isChecked()) {
			list.add(Integer.valueOf(4));
		}
		if (list.size() == 0) {
			selectedTypes = null;
		} else {
			int size = list.size();
			selectedTypes = new int[size];
			for (int i = 0; i < size; i++) {
				selectedTypes[i] = (Integer) list.get(i);
			}
		}
	}

	public AlertDialog showDialog() {
		LayoutInflater li = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh view with every box ticked, so choices from an earlier
		// showing are not kept.
		rootView = li.inflate(R.layout.improt_model_choose, null);
		txtTypeBox = (CheckBox) rootView.findViewById(R.id.txtType);
		txtTypeBox.setChecked(true);

		epubBox = (CheckBox) rootView.findViewById(R.id.epubType);
		epubBox.setChecked(true);
		umdBox = (CheckBox) rootView.findViewById(R.id.umdType);
		umdBox.setChecked(true);
		pdfBox = (CheckBox) rootView.findViewById(R.id.pdfType);
		pdfBox.setChecked(true);
		fb2Box = (CheckBox) rootView.findViewById(R.id.fb2Type);
		fb2Box.setChecked(true);

		dialog.setView(rootView);
		dialog.show();
		return dialog;
	}

}
