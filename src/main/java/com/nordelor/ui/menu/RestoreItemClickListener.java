/*
 * Row-tap handler that records the tapped position as the dialog's selection and refreshes the
 * adapter so only that row shows checked.
 */
package com.nordelor.ui.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class RestoreItemClickListener implements OnItemClickListener {
	final RestoreDialog owner;
	RestoreItemClickListener(RestoreDialog dialog){
    	owner = dialog;
    }
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		owner.selectedIndex = position;
		owner.adapter.notifyDataSetChanged();
	}

}
