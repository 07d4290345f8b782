/*
 * Records the visible window of the book list on every scroll callback. When scrolling goes idle,
 * it asks the list to rebuild only the rows in that window, with image recycling switched on.
 * onScroll only stores positions, and onScrollStateChanged reads them.
 */
package com.nordelor.ui.page.bookManager;

import android.widget.AbsListView;

//BookItem滚动侦听器
class BookScrollListener implements AbsListView.OnScrollListener
{
  /**
   * Adapter position of the top visible row, as last reported by onScroll.
   */
  int firstVisibleItem;
  final BookListView bookList;
  int visibleItemCount;

  BookScrollListener(BookListView listView)
  {
    this.bookList = listView;
    this.firstVisibleItem = 0;
    this.visibleItemCount = 0;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount){
    this.firstVisibleItem = firstVisible;
    this.visibleItemCount = visibleCount;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState){
    // Once scrolling stops, only the visible range is rebuilt: first 5 with 8 visible passes 5 and
    // 13.
    if ((scrollState == SCROLL_STATE_IDLE) && (view.getChildCount() > 0)){
      // The flag is set before the rebuild so that the rebuild runs with recycling on.
      this.bookList.recycleImages = true;
      this.bookList.rebuildPendingItems(this.firstVisibleItem, this.firstVisibleItem + this.visibleItemCount);
    }
  }
}
