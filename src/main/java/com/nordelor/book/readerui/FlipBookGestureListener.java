/*
 * Turns gestures on the curl view into page actions. onDown first offers the touch to the current
 * BookPage; only if the page declines does it record a clamped touch point and choose the forward
 * or backward drag state by zone. onScroll keeps the drag point within a radius of the dragged
 * corner, onFling and onSingleTapUp start animated turns from zones 2 and 3, and onLongPress
 * starts a selection. Selection state is shared with BookPage through static fields.
 */
package com.nordelor.book.readerui;

import android.view.MotionEvent;

class FlipBookGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	final FlipBookView bookView;

	FlipBookGestureListener(FlipBookView fliphBookView) {
		bookView = fliphBookView;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (bookView.currentPage != null) {
			if (bookView.currentPage.handleTouchOnBook(event, bookView.originX, bookView.textPaint, bookView, null)) {
				return true;
			}
			// bitmapsDirty is set on each down that the page does not take, and onScroll clears
			// it.
			bookView.bitmapsDirty = true;
			bookView.resetFlip();
			bookView.touchX = event.getX();
			bookView.touchY = event.getY();
			// Clamping keeps the point 10 px inside the page: x 2 becomes 10, and x equal to
			// pageWidth becomes pageWidth - 10.
			bookView.touchX = Math.max(10F, Math.min(FlipBookView.pageWidth - 10, bookView.touchX));
			bookView.touchY = Math.max(10F, Math.min(FlipBookView.pageHeight - 10, bookView.touchY));
			bookView.updateTouchPoint(bookView.touchX, bookView.touchY);
			if (!bookView.isFlipAllowed()) {
				// resetFlip also changes flipState, so the value found for this touch is saved and
				// restored when no flip is allowed.
				int flipState = FlipBookView.flipState;
				bookView.resetFlip();
				FlipBookView.flipState = flipState;
			} else {
                // Zone 2 selects backwardDragState. Every other zone selects forwardDragState.
                if(FlipBookView.getFlipZone((int) bookView.touchX, (int) bookView.touchY, false) == 2)
                    bookView.dragState = bookView.backwardDragState;
                else
                    bookView.dragState = bookView.forwardDragState;
				bookView.pageIndex = bookView.dragState;
			}
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A scroll while no selection is being made (state 0) drops selectionState to -1 and turns
		// animation back on.
		if (FlipBookView.chapters != null && BookPage.selectionState != 0) {
			FlipBookView.animationEnabled = true;
			BookPage.selectionState = -1;
		}
		bookView.bitmapsDirty = false;
		// The point moves only while a flip state is set and a touch point was recorded.
		if (FlipBookView.flipState >= 0 && bookView.touchX > 0.0F && bookView.touchY > 0.0F) {
			float touchX = e2.getX();
            float touchYNew = e2.getY();
			touchYNew = Math.min(FlipBookView.pageHeight - 10, Math.max(10F, touchYNew));
			float width;
			// The allowed drag radius is the full width in landscape, otherwise the shorter side
			// less 30.
			if (FlipBookView.pageWidth > FlipBookView.pageHeight) {
				width = FlipBookView.pageWidth;
			} else {
				width = Math.min(FlipBookView.pageWidth, FlipBookView.pageHeight) - 30;// 半径
			}
			float d = 0.0F;
			//控制在指定的波动半径内
			if (FlipBookView.flipState == 1 || FlipBookView.flipState == 0) {
				// States 0 and 1 measure from the top-left corner, 3 and 4 from the bottom-left; a
				// point beyond the radius is pulled back along the same line, so radius 400 turns
				// the point 300, 400 (distance 500) into 240, 320.
				d = (float) Math.sqrt(touchX * touchX + touchYNew * touchYNew);
				if (d >= width) {
					touchX = touchX * width / d;
					touchYNew = touchYNew * width / d;
				}
			} else if (FlipBookView.flipState == 3 || 4 == FlipBookView.flipState) {
				d = (float) Math.sqrt(touchX * touchX + (FlipBookView.pageHeight - touchYNew) * (FlipBookView.pageHeight - touchYNew));
				if (d >= width) {
					touchX = touchX * width / d;
					touchYNew = FlipBookView.pageHeight - (FlipBookView.pageHeight - touchYNew) * width / d;
				}
			} else if (2 == FlipBookView.flipState || 5 == FlipBookView.flipState) {
				// States 2 and 5: above pageHeight/divisor the curl anchors at the bottom-right
				// corner, below it at the top-right. The distance from that line, divided again by
				// divisor and capped at curlLimit, sets how far y sits from the corner; pageHeight
				// 800, divisor 2 and y 200 give 100, so y becomes 700.
				if (touchYNew <= FlipBookView.pageHeight / FlipBookView.divisor) {
					float n = (FlipBookView.pageHeight / FlipBookView.divisor - touchYNew) / FlipBookView.divisor;
					if (n <= FlipBookView.curlLimit) {
						touchYNew = FlipBookView.pageHeight - n;
					} else {
						touchYNew = FlipBookView.pageHeight - FlipBookView.curlLimit;
					}
					bookView.touchPoint.x = FlipBookView.pageWidth;
					bookView.touchPoint.y = FlipBookView.pageHeight;
				} else {
					float n = (touchYNew - (FlipBookView.pageHeight / FlipBookView.divisor)) / FlipBookView.divisor;
					if (n <= FlipBookView.curlLimit) {
						touchYNew = n;
					} else {
						touchYNew = FlipBookView.curlLimit;
					}
					bookView.touchPoint.x = FlipBookView.pageWidth;
					bookView.touchPoint.y = 0;
				}
				// x is pulled left by dragThreshold but never below 10.
				if(touchX - FlipBookView.dragThreshold < 10){
					touchX = 10;
				}else{
					touchX -= FlipBookView.dragThreshold;
				}
			}

			bookView.touchX = touchX;
			bookView.touchY = touchYNew;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A fling counts only without a long press or an active selection and above 50 px/s
			// sideways; a leftward fling from zone 3 turns forward and a rightward one from zone 2
			// turns back.
			if (!SelectionController.longPressed && BookPage.selectionState != 0 && Math.abs(velocityX) > 50F) {
				if (FlipBookView.getFlipZone((int) e1.getX(), (int) e1.getY(), false) == 3 && velocityX < -50F) {
					bookView.animateFlip(true);
				} else if (FlipBookView.getFlipZone((int) e1.getX(), (int) e1.getY(), false) == 2 && velocityX > 50F) {
					bookView.animateFlip(false);
				}
			}
		} catch (Exception e) {

		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (bookView.currentPage.handleTapAt(event, bookView.originX, bookView.textPaint, 0)) {
			return true;
		}
		bookView.tryFlip();
		// Zone 1 goes to bookListener; zones 2 and 3 animate a turn when no button press or
		// selection menu is active and a target page exists.
		int flipZone = FlipBookView.getFlipZone((int) event.getX(), (int) event.getY(), true);
		if (flipZone == 1) {
			if (bookView.bookListener != null) {
				bookView.bookListener.onFlip();
			}
		} else if ((!SelectionController.busy || !SelectionController.longPressed) && bookView.isTouchInFlipZone() && bookView.hasTargetPage() && BookPage.selectionState != 1 && (flipZone == 2 || flipZone == 3)) {
			// Touch stays off while the turn animates.
			bookView.touchEnabled = false;
			bookView.animateFlip((flipZone == 3));
		}
		return true;
	}

	/**
	 * A long press on the text starts a selection at the pressed word, in the page coordinates
	 * the selection code takes. The curl is dropped; later moves extend the selection and the
	 * release shows the selection menu.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		BookPage page = bookView.currentPage;
		if (page != null && BookPage.selectionState == -1 && !SelectionController.longPressed
				&& page.startSelection((int) event.getX() - bookView.originX,
						(int) (event.getY() + SelectionController.topOffset - SelectionController.lastLayoutWidth), bookView.textPaint)) {
			bookView.resetFlip();
			FlipBookView.animationEnabled = false;
			bookView.invalidate();
		}
	}
}
