/*
 * Opens the delete, clear and cancel menu on a long press of a remark row. selectedIndex is set
 * before the dialog is built so that ContextMenuClickListener knows its target. The dialog is kept
 * in adapter.dialog so that ItemTouchListener can check whether it is showing.
 */
package com.nordelor.ui.page.dir_bm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
	final MListAdapter adapter;
    private int itemIndex;  

	 ItemLongClickListener(MListAdapter pAdapter, int pitemIndex) {
	  this.adapter = pAdapter;
		this.itemIndex = pitemIndex;
	}
	@Override
    public boolean onLongClick(View v) {
	  adapter.selectedIndex = itemIndex;
	  AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	  ContextMenuAdapter mContextMenuAdapter = new ContextMenuAdapter(adapter);

	  DialogInterface.OnClickListener menuListener = new ContextMenuClickListener(this);
	  builder.setAdapter(mContextMenuAdapter, menuListener);
	  adapter.dialog = builder.create();
		adapter.dialog.show();
        // Returning true consumes the long press.
        return true;
    }
    
}
