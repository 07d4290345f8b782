/*
 * Handles taps on list rows. In catalog mode (dataType 0) the row position is passed to goToPage
 * as the page, and in any other mode the tap opens the bookmark at that position.
 */
package com.nordelor.ui.page.dir_bm;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.book.parse.data.TextItem;
import com.nordelor.book.reader.ReaderController;

class MListItemClickListener implements AdapterView.OnItemClickListener {

  final MListAdapter adapter;
    MListItemClickListener(MListAdapter adapter) {
      this.adapter = adapter;
	}
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
        long id) {
      if(adapter.dataType==0){
    	  ReaderController.getInstance().goToPage(position);
        }else{
          // Bookmarks are read only when the list exists and the position is in range, so an
          // out-of-range tap does nothing.
          if(adapter.bookmarkItems!=null&&position<adapter.bookmarkItems.size()) {
            TextItem ti= (TextItem) adapter.bookmarkItems.get(position);
            ReaderController.getInstance().goToPosition(ti.level,ti.start,ti.type);
          }
        }        
      }
    
}
