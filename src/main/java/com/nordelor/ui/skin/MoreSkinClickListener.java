package com.nordelor.ui.skin;

import android.view.View;

import com.nordelor.cbbook.MyBookActivity;

class MoreSkinClickListener implements View.OnClickListener {
	
	final SkinActivity activity;

	MoreSkinClickListener(SkinActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Searches the store for the skin packages ("com.jb.gobook.skin"), through the main
		// activity's context, not the clicked view's.
		SkinActivity.openMarket("/com.jb.gobook.skin.apk", MyBookActivity.getInstance());
	}
}
