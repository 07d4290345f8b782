/*
 * Adapter presenting RestoreDialog's backup files as rows of radio button, file name and
 * last-modified time, reading the file array and selected index directly from the owning dialog.
 */
package com.nordelor.ui.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

import java.util.Calendar;

class FileListAdapter extends BaseAdapter {
	final RestoreDialog owner;
	FileListAdapter(RestoreDialog dialog){
    	owner = dialog;
    }

	@Override
	public int getCount() {
		return owner.backupFiles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses a recycled row when the list passes one, inflating the layout only otherwise.
		if (v == null) {
			v = owner.inflater.inflate(R.layout.restore_list_item2, parent, false);
		}
		RadioButton radioButton = (RadioButton)v.findViewById(R.id.radiobutton);
		TextView textName = (TextView) v.findViewById(R.id.file);
		TextView textTime = (TextView) v.findViewById(R.id.time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(owner.backupFiles[position].lastModified());
		// Only the row at owner.selectedIndex is checked; the button itself is not clickable, so
		// taps go to the list row.
		radioButton.setChecked(position == owner.selectedIndex);
		radioButton.setClickable(false);
		textName.setText(owner.backupFiles[position].getName());
		textTime.setText(cal.getTime().toLocaleString());
		return v;
	}

}
