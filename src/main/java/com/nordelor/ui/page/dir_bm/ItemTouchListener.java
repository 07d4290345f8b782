/*
 * Gives press feedback and tap actions to one remark row. On press, mode 0 colours the given
 * highlight layout, while mode 1 leaves it unchanged; release or cancel clears it to transparent
 * in both modes. On release, mode 0 moves the reader to the end offset of the remark at itemIndex,
 * and mode 1 opens a RemarksDialog with that remark's extra text and id.
 */
package com.nordelor.ui.page.dir_bm;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.tipComponent.RemarksDialog;
import com.nordelor.ui.skin.ColorPalette;

class ItemTouchListener implements View.OnTouchListener {
  final MListAdapter adapter;
  private int itemIndex;
  private int mode;
  private RelativeLayout highlightLayout;

  ItemTouchListener(MListAdapter pAdapter, int pitemIndex,
      int pMode,RelativeLayout pHighlightLayout) {
    adapter = pAdapter;
    itemIndex = pitemIndex;
    mode = pMode;
    highlightLayout = pHighlightLayout;
  }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
          switch(mode){
          case 0:
            highlightLayout.setBackgroundColor(ColorPalette.remarkListTextSelTextColor);
            break;
          }
          
          break;
      case MotionEvent.ACTION_UP:
          highlightLayout.setBackgroundColor(Color.TRANSPARENT);
          // A long press shows the context menu before the finger lifts, so a release while that
          // dialog is showing must not also navigate or open the remarks dialog.
          if(adapter.dialog==null||!adapter.dialog.isShowing()){
            switch(mode){
            case 0:
              ContentItem ci= (ContentItem) adapter.remarkItems.get(itemIndex);
              ReaderController.getInstance().goToPosition(ci.level,ci.end, -1);
              break;
            case 1:
              ContentItem ci1= (ContentItem) adapter.remarkItems.get(itemIndex);
              RemarksDialog ti= new RemarksDialog(MyBookActivity.getInstance());
              ti.showRemarkDialog(ci1.extra,ci1.id, ReaderController.getInstance());
              break;
            }
          }
        break;
      case MotionEvent.ACTION_CANCEL:
          highlightLayout.setBackgroundColor(Color.TRANSPARENT);
        break;
      }
      // Returning false leaves the event unconsumed, so the button's own touch handling still runs
      // and its long-click listener can fire.
      return false;
      }
  
}
