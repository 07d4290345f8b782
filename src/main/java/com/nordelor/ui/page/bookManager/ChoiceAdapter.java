/*
 * Supplies the rows of a SingleChoiceDialog: each shows one of the dialog's items beside a radio
 * button, checked only at the dialog's checkedIndex.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class ChoiceAdapter extends BaseAdapter {
	final SingleChoiceDialog dialog;

	ChoiceAdapter(SingleChoiceDialog singleChoiceDialog) {
		dialog = singleChoiceDialog;
	}

	@Override
	public int getCount() {
		return dialog.items.size();
	}

	@Override
	public Object getItem(int position) {
		return dialog.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 界面
		LayoutInflater mInflater = (LayoutInflater) dialog.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is rebound in full, so only its first use inflates the layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_tip, null, false);
		}
		TextView encodename = (TextView) convertView
				.findViewById(R.id.encodeName);
		RadioButton radio = (RadioButton) convertView
				.findViewById(R.id.radioButton);
		// The check is set on every bind, so a reused row never keeps another position's
		// selection.
		radio.setChecked(dialog.checkedIndex == position);
		// Each item must be a CharSequence, or this cast throws.
		encodename.setText((CharSequence) dialog.items.get(position));
		return convertView;
	}
}
