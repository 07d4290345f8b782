/*
 * Splits a book list into pages of nine, lays the pages side by side with each one view wide, and
 * moves between them by the horizontal scroll offset. setBooks rebuilds the pages and keeps
 * currentPage within them. setCurrentPage and showPage jump to a page at once. A drag scrolls
 * directly, and on release snapToPage starts a Scroller animation that computeScroll advances
 * frame by frame. Layout, scroll position and the owner's slider all follow currentPage, and
 * reportPage runs whenever currentPage changes.
 */
package com.nordelor.ui.page.bookcase;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nordelor.bookdb.BookItem;
import com.nordelor.ui.controller.CoverListener;
import com.nordelor.ui.page.bookcase.gridpage.BookcaseLayout;

import java.util.ArrayList;

/**
 * The grid pager: one BookcaseLayout of up to 9 books per page, side by side, one page wide each.
 * A sideways swipe moves to the next or previous page; every page change is reported to the
 * owner's page slider as (page count, 1-based page).
 */
public class SlideLayout extends ViewGroup {
	private static final int BOOKS_PER_PAGE = 9;
	private static final int SNAP_VELOCITY = 600;

	private final Style_Grid owner;
	private final CoverListener listener;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;

	private int currentPage = 0;
	private float lastMotionX, downX, downY;
	private boolean dragging = false;

	public SlideLayout(Context context, Style_Grid owner, CoverListener listener) {
		super(context);
		this.owner = owner;
		this.listener = listener;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The page to show once the books are set (0-based). */
	public void setSortMode(int page) {
		currentPage = page < 0 ? 0 : page;
	}

	/** Splits the books into pages of 9, one BookcaseLayout each; an empty shelf gets one empty page. */
	public void setBooks(ArrayList<BookItem> books) {
		removeAllViews();
		int count = books == null ? 0 : books.size();
		// Ceiling division with at least one page: 0 books give 1 page, 9 give 1 and 10 give 2.
		int pages = Math.max(1, (count + BOOKS_PER_PAGE - 1) / BOOKS_PER_PAGE);
		for (int p = 0; p < pages; p++) {
			int start = p * BOOKS_PER_PAGE;
			int end = Math.min(count, start + BOOKS_PER_PAGE);
			BookItem[] items = new BookItem[Math.max(0, end - start)];
			for (int i = start; i < end; i++) {
				items[i - start] = books.get(i);
			}
			addView(new BookcaseLayout(getContext(), null, items));
		}
		// A page kept from an earlier list may lie past a shorter one; page 3 with 20 books (3
		// pages) becomes page 2.
		if (currentPage >= pages) {
			currentPage = pages - 1;
		}
		// Before the first layout getWidth() is 0, so this scrolls to 0; onLayout then scrolls to
		// currentPage times the real width.
		scrollTo(currentPage * getWidth(), 0);
		reportPage();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Jumps to the page without animation. */
	public void setCurrentPage(int page) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamped to the existing pages, so an out-of-range request lands on the first or last
		// page.
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrollTo(currentPage * getWidth(), 0);
		reportPage();
		invalidate();
	}

	public BookcaseLayout currentLayout() {
		return (BookcaseLayout) getChildAt(currentPage);
	}

	/** Redraws one page, or every page for -1. */
	public void refreshPage(int page) {
		if (page < 0) {
			for (int i = 0; i < getChildCount(); i++) {
				((BookcaseLayout) getChildAt(i)).refresh();
			}
		} else if (page < getChildCount()) {
			((BookcaseLayout) getChildAt(page)).refresh();
		}
	}

	/** Shows the page (0-based), as the page slider asks. */
	public void showPage(int page) {
		setCurrentPage(page);
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, capped at 500: a 120 px snap takes
		// 240 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
		if (page != currentPage) {
			currentPage = page;
			reportPage();
		}
		invalidate();
	}

	private void reportPage() {
		if (owner != null && owner.progress != null) {
			// The slider is 1-based: currentPage 0 of 3 pages is reported as (3, 1).
			owner.setProgress(getChildCount(), currentPage + 1);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// While a snap animation runs, the scroll is left alone so a layout pass does not cut it
		// short.
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			// A touch that lands during a snap is taken at once, so the finger can catch the page
			// mid-animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Only a move beyond the touch slop that is more horizontal than vertical is taken, so
			// taps and vertical moves still reach the book grid.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			// The scroll stays between the first page (0) and the last page's left edge, with no
			// overscroll.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(max, getScrollX() + delta));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int width = getWidth();
			// The nearest page to the scroll position: width 480 and scrollX 700 give (700 + 240)
			// / 480 = 1. A fling faster than 600 px/s overrides this: a positive velocity (finger
			// moving right) goes one page back and a negative one goes one page on, counted from
			// currentPage.
			int page = width == 0 ? currentPage : (getScrollX() + width / 2) / width;
			if (velocity > SNAP_VELOCITY && currentPage > 0) {
				page = currentPage - 1;
			} else if (velocity < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				page = currentPage + 1;
			}
			snapToPage(page);
			// The tracker is released after every gesture, and the next touch obtains a new one.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
