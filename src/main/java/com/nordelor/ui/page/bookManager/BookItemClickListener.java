/*
 * Routes a tap on a book list row by that row's kind. In edit mode, a kind 0 row toggles its
 * checkbox; otherwise the book is opened through the activity's search page. A kind 2 row is
 * disabled when tapped, and every other kind is ignored. The row is looked up in the static
 * BookListView.bookItems by the adapter position, so that list must stay in the adapter's order.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.AdapterView;

import com.nordelor.bookdb.BookItem;
import com.nordelor.cbbook.MyBookActivity;

//BookItem点击监听器
class BookItemClickListener implements AdapterView.OnItemClickListener
{
  final BookListView bookList;

  BookItemClickListener(BookListView listView)
  {
    this.bookList = listView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    // The adapter position indexes the shared static list directly.
    switch (((BookItem)BookListView.bookItems.get(position)).kind){
      case 0:{
        // editMode is read on every tap, so switching modes changes behaviour without rebuilding
        // this listener.
        if (Page_bookManager.editMode){
              //改变checkbox的状态
              this.bookList.toggleCheck(view, position);
              break;
        }
        MyBookActivity.mainScreen.searchPage.openBook(position);
        break;
      }
      case 2:{
            // Tapping a kind 2 row only disables that row view and does nothing else.
            view.setEnabled(false);
            break;
      }
      default:
            break;
    }
  }
}
