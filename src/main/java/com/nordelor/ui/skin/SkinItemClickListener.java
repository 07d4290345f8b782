/*
 * On a tap, makes the tapped skin current in SkinManager and redraws the grid; colors are
 * re-resolved later by SkinActivity.refreshSkin.
 */
package com.nordelor.ui.skin;

import android.view.View;
import android.widget.AdapterView;

class SkinItemClickListener implements AdapterView.OnItemClickListener {
	
	final SkinSetPage page;

	SkinItemClickListener(SkinSetPage page) {
		this.page = page;
	}

    public void onItemClick(AdapterView l, View v, int position, long id) {	

    	 SkinManager.selectedIndex = position;
		 SkinInfo skinInfo = (SkinInfo)page.skins.get(position);
		 SkinManager.currentSkinId = skinInfo.getId();
		 // Drops the cached resources of the previous skin package, so the next lookup loads the
		 // package of the new currentSkinId.
		 SkinManager.skinResources = null;

		 page.refresh();

    }
}
