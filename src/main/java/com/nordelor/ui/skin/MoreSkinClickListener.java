package com.nordelor.ui.skin;

import android.view.View;

import com.nordelor.cbbook.MyBookActivity;

class MoreSkinClickListener implements View.OnClickListener {
	
	final SkinActivity activity;

	MoreSkinClickListener(SkinActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Opens the store through the main activity's context, not the clicked view's.
		SkinActivity.openMarket("", MyBookActivity.getInstance());
	}
}
