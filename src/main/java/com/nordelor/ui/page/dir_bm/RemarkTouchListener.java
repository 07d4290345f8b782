/*
 * Touch listener for a remark's text button; it inherits all behaviour from ItemTouchListener and
 * adds only a reference to its creating list view adapter.
 */
package com.nordelor.ui.page.dir_bm;

import android.widget.RelativeLayout;

class RemarkTouchListener extends ItemTouchListener{
  RemarkTouchListener(MListViewAdapter listViewAdapter,
      MListAdapter adapter, int itemIndex, int mode,
      RelativeLayout highlightLayout) {
    super(adapter, itemIndex, mode, highlightLayout);
    owner = listViewAdapter;
  }
  final MListViewAdapter owner;
}
