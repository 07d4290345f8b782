package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;

//BookItem长按监听器
class BookItemLongClickListener implements AdapterView.OnItemLongClickListener
{
  final BookListView bookList;

  BookItemLongClickListener(BookListView paramBookListView)
  {
    this.bookList = paramBookListView;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong){
    boolean status=true;
    // Kinds 0 and 1 return false, leaving the long press unconsumed. Kind 2 is disabled and
    // consumed, and so is any other kind.
    switch (((BookItem)BookListView.bookItems.get(paramInt)).kind){
      case 1:{
        status=false;
        break;
      }
      case 0:{
        status=false;
        break;
      }
      case 2:{
            paramView.setEnabled(false);
            status=true;
            break;
        }
      default:
            break;
    }
    return status;
  }
}
