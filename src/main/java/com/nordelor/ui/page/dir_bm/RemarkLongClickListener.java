/*
 * Long-click listener for remark rows that inherits ItemLongClickListener and keeps its creating
 * list view adapter.
 */
package com.nordelor.ui.page.dir_bm;

class RemarkLongClickListener extends ItemLongClickListener{
  RemarkLongClickListener(MListViewAdapter listViewAdapter, MListAdapter adapter, int itemIndex) {
    super(adapter,itemIndex);
    owner = listViewAdapter;
  }
  final MListViewAdapter owner;
}
