package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;
import com.nordelor.cbbook.MyBookActivity;

//BookItem点击监听器
class BookItemClickListener implements AdapterView.OnItemClickListener
{
  final BookListView bookList;

  BookItemClickListener(BookListView paramBookListView)
  {
    this.bookList = paramBookListView;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong){
    // The position indexes bookItems directly, so list positions must match that list. Kind 0
    // toggles its check in edit mode and opens the book otherwise; kind 2 disables its view.
    switch (((BookItem)BookListView.bookItems.get(paramInt)).kind){
      case 0:{
        if (Page_bookManager.editMode){
              //改变checkbox的状态
              this.bookList.toggleCheck(paramView, paramInt);
              break;
        }
        MyBookActivity.mainScreen.searchPage.openBook(paramInt);
        break;
      }
      case 2:{
            paramView.setEnabled(false);
            break;
      }
      default:
            break;
    }
  }
}
