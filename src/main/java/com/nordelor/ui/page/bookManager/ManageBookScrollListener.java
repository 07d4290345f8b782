/*
 * Tracks the first visible position and the visible row count as the manage list scrolls. Once
 * scrolling stops, it asks ManageBookList to rebuild that range with image recycling switched on.
 */
package com.nordelor.ui.page.bookManager;

import android.widget.AbsListView;

class ManageBookScrollListener implements AbsListView.OnScrollListener {
	final ManageBookList bookList;

	ManageBookScrollListener(ManageBookList bookList) {
		this.bookList = bookList;
	}

	@Override
	public void onScroll(AbsListView list, int firstVisiblePosition,
			int numberOfVisiblatePosition, int totalItemCount) {
		// Saved on every scroll callback, so the idle handler always uses the latest range.
		bookList.anchorPosition = firstVisiblePosition;
		bookList.visibleCount = numberOfVisiblatePosition;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止后刷新可见项
			// A list with no child views has nothing to rebuild.
			if (view.getChildCount() <= 0)
				break;

			bookList.recycleImages = true;
			// With first position 12 and 7 visible rows, this calls rebuildVisibleItems(12, 19).
			bookList.rebuildVisibleItems(bookList.anchorPosition, bookList.anchorPosition + bookList.visibleCount);
			break;
		default:
			break;
		}
	}
}
