/*
 * Decides whether a long press on a book row is consumed. Kinds 0 and 1 return false, which leaves
 * the press unconsumed. Kind 2 disables the row and consumes the press. Any other kind is consumed
 * as well, because the result starts as true.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;

//BookItem长按监听器
class BookItemLongClickListener implements AdapterView.OnItemLongClickListener
{
  final BookListView bookList;

  BookItemLongClickListener(BookListView listView)
  {
    this.bookList = listView;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
    // True by default, so row kinds with no case of their own still consume the long press.
    boolean status=true;
    switch (((BookItem)BookListView.bookItems.get(position)).kind){
      case 1:{
        status=false;
        break;
      }
      case 0:{
        status=false;
        break;
      }
      case 2:{
            view.setEnabled(false);
            status=true;
            break;
        }
      default:
            break;
    }
    return status;
  }
}
