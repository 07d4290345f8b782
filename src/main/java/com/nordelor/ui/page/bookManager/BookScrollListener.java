package com.nordelor.ui.page.bookManager;

import android.widget.AbsListView;

//BookItem滚动侦听器
class BookScrollListener implements AbsListView.OnScrollListener
{
  int firstVisibleItem;
  final BookListView bookList;
  int visibleItemCount;

  BookScrollListener(BookListView paramBookListView)
  {
    this.bookList = paramBookListView;
    this.firstVisibleItem = 0;
    this.visibleItemCount = 0;
  }

  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3){
    this.firstVisibleItem = paramInt1;
    this.visibleItemCount = paramInt2;
  }

  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt){
    // State 0 is SCROLL_STATE_IDLE. Once scrolling stops, only the visible range is rebuilt: first
    // 5 with 8 visible passes 5 and 13.
    if ((paramInt == 0) && (paramAbsListView.getChildCount() > 0)){
      this.bookList.recycleImages = true;
      this.bookList.rebuildPendingItems(this.firstVisibleItem, this.firstVisibleItem + this.visibleItemCount);
    }
  }
}
