/*
 * Touch listener for a remark's label button; all behaviour comes from ItemTouchListener, and it
 * adds only a reference to the list view adapter that created it.
 */
package com.nordelor.ui.page.dir_bm;

import android.widget.RelativeLayout;

class LabelTouchListener extends ItemTouchListener{
  LabelTouchListener(MListViewAdapter listViewAdapter,
      MListAdapter adapter, int itemIndex, int mode,
      RelativeLayout highlightLayout) {
    super(adapter, itemIndex, mode, highlightLayout);
    owner = listViewAdapter;
  }
  final MListViewAdapter owner;
}
