/*
 * Turns gestures on the hand view into page actions without a curl: taps and flings jump straight
 * to the previous or next page. onDown offers the touch to the current BookPage and records a
 * clamped touch point only when the page declines. onScroll only clears a selection that is not
 * being made, and onLongPress starts a selection.
 */
package com.nordelor.book.readerui;

import android.view.MotionEvent;

class HandBookGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	final HandBookView handBookView;

	HandBookGestureListener(HandBookView handBookView1) {
		super();
		handBookView = handBookView1;

	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Touches while the scroller is still running are consumed without effect.
		if (handBookView.scroller.isFinished()) {
			if (handBookView.currentPage != null) {
				if (!handBookView.currentPage.handleTouchOnBook(event, handBookView.originX, handBookView.textPaint, null, handBookView)) {
					handBookView.resetTouch();
					handBookView.touchX = event.getX();
					handBookView.touchY = event.getY();
					// The touch point is kept 10 px inside the screen.
					handBookView.touchX = Math.max(10f, Math.min((float) (HandBookView.screenWidth - 10), handBookView.touchX));
					handBookView.touchY = Math.max(10f, Math.min((float) (HandBookView.screenHeight - 10), handBookView.touchY));
					handBookView.updateTouch(handBookView.touchX, handBookView.touchY);
					if (!handBookView.canFlip()) {
						// resetTouch changes touchRegion, so the region of this touch is restored
						// when flipping is not possible.
						int swipeAt = HandBookView.touchRegion;
						handBookView.resetTouch();
						HandBookView.touchRegion = swipeAt;
					}
				} else {
					return true;
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if ((HandBookView.bookPages != null) && (BookPage.selectionState != 0)) {
			HandBookView.twoPageMode = true;
			BookPage.selectionState = -1;
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (SelectionController.longPressed) {
			// 当前处于长按状态,不处理点击事件
			return true;
		}

		if (handBookView.currentPage.handleTapAt(event, handBookView.originX, handBookView.textPaint, 2)) {
			return true;
		} else {
			handBookView.tryFlip();
			// Region 1 goes to readerListener, region 2 turns back and region 3 turns forward.
			int touchRegion = HandBookView.regionAt((int) event.getX(), (int) event.getY(), true);
			if (touchRegion == 1) {
				if (handBookView.readerListener != null) {
					handBookView.readerListener.onFlip();
				}
			} else if (touchRegion == 2) {
					handBookView.finishPrevTurn();
			} else if (touchRegion == 3) {
					handBookView.finishNextTurn();
			} else if (SelectionController.busy && SelectionController.longPressed) {
			}
		}
		return true;
	}

	/**
	 * A long press on the text starts a selection at the pressed word, as in the curl view. Later
	 * moves extend it and the release shows the selection menu.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		BookPage page = handBookView.currentPage;
		if (page != null && BookPage.selectionState == -1 && !SelectionController.longPressed
				&& page.startSelection((int) event.getX() - handBookView.originX,
						(int) (event.getY() + SelectionController.topOffset - SelectionController.lastLayoutWidth), handBookView.textPaint)) {
			handBookView.resetTouch();
			HandBookView.twoPageMode = false;
			handBookView.invalidate();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (!SelectionController.longPressed && BookPage.selectionState != 0) {//非长按状态下
				// Both the speed and the travelled distance must pass their limits, so a fast but
				// short flick turns nothing.
				if (Math.abs(velocityX) > (float) HandBookView.flipThreshold) {// 横滑动
					if ((e2.getX() - e1.getX()) > (float) HandBookView.touchSlop) {//向右滑动，前翻页
						handBookView.finishPrevTurn();
					} else if (e1.getX() - e2.getX() > HandBookView.touchSlop) {//向左滑动，后翻页
						handBookView.finishNextTurn();
					}
				}
			}
		} catch (Exception e) {

		}
		return true;
	}
}
