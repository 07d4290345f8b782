/*
 * Handles a choice in the remark long-press menu, acting on the remark whose index
 * ItemLongClickListener stored in the adapter's selectedIndex.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.DialogInterface;

import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.reader.ReaderController;

class ContextMenuClickListener implements DialogInterface.OnClickListener {
	final ItemLongClickListener owner;
	 ContextMenuClickListener(ItemLongClickListener itemLongClickListener){
		 this.owner = itemLongClickListener;
	}
  
  @Override
    public void onClick(DialogInterface dialog, int which) {
    // A selectedIndex of -1 means no remark is targeted, so any choice is ignored.
    if(owner.adapter.selectedIndex != -1) {
        switch(which) {
          case 0:
            //删除单条笔记
            ReaderController.getInstance().removeNote(((ContentItem)owner.adapter.remarkItems.get(owner.adapter.selectedIndex)).id);
            owner.adapter.refresh();
            break;
          case 1:
            // 清空全部笔记
            ReaderController.getInstance().clearNotes();
            owner.adapter.refresh();
            break;
          case 2:
              // Cancel drops the dialog reference and resets selectedIndex, so later releases in
              // ItemTouchListener see no open dialog.
              owner.adapter.dialog = null;
              // 取消

              owner.adapter.selectedIndex = -1;
            break;
          }
      }
    }

    
}
