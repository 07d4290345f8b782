/*
 * Drives FlipBookView's page-flip animation as a chain of messages on the given looper, reading
 * and writing the view's touch, velocity and drag-state fields directly. Message 1 sets a velocity
 * toward targetX and targetY and starts the step loop of message 2, which moves the touch point on
 * each message until it reaches or passes the target. Message 3 keeps moving by the current
 * velocity until the point leaves the page, and messages 5 and 6 start a flip from a fixed point
 * 50 px above the bottom of the page. Each path that ends a move calls commitFlip, which shifts
 * the view's pages when the drag state still matches pageIndex, tells the controller, and turns
 * touch back on.
 */
package com.nordelor.book.readerui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PageAnimHandler extends Handler {
    final FlipBookView view;

    public PageAnimHandler(FlipBookView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    public void resumeAnimation() {
        // resetPending makes any queued message 2 return without moving, and a drag in progress is
        // committed at once and dragState cleared.
        this.view.resetPending = true;
        if (this.view.dragState != 0) {
            this.commitFlip(this.view.dragState, true);
            this.view.dragState = 0;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Whenever a velocity is set the view refuses touch until commitFlip turns it back on.
        if (0.0 != this.view.velocityX || 0.0 != this.view.velocityY) {
            this.view.touchEnabled = false;
        }
        int pageW = FlipBookView.pageWidth;
        int pageH = FlipBookView.pageHeight;

        switch (msg.what) {
            case 1: {
                this.view.resetPending = false;
                // Each step covers a seventh of the starting distance. From 380 to 1080 that is
                // 100 px, so the target is reached in seven steps. Moving right picks backwardDragState.
                this.view.velocityX = (this.view.targetX - this.view.touchX) / 7.0f;
                this.view.velocityY = (this.view.targetY - this.view.touchY) / 7.0f;
                this.view.dragState = this.view.velocityX > 0f ? this.view.backwardDragState : this.view.forwardDragState;
                // Removing queued step messages first leaves a single step loop running.
                this.view.animHandler.removeMessages(2);
                sendEmptyMessage(2);
                break;
            }
            case 2: {
                // The loop stops without committing once resetPending is set.
                if (!this.view.resetPending) {
                    this.view.touchX += this.view.velocityX;
                    this.view.touchY += this.view.velocityY;
                    // The move ends when touchX reaches or passes targetX in its direction of
                    // travel.
                    if ((this.view.velocityX > 0.0f && this.view.touchX >= this.view.targetX) || (this.view.velocityX < 0.0f && this.view.touchX <= this.view.targetX)) {
                        this.commitFlip(this.view.dragState, false);
                    } else {
                        this.view.invalidate();
                        sendEmptyMessage(2);
                    }
                }
                break;
            }
            case 3: {
                if (0.0 != this.view.velocityX || 0.0 != this.view.velocityY) {
                    this.view.touchX += this.view.velocityX;
                    this.view.touchY += this.view.velocityY;
                    // A slow downward move stopping within 2 px of the bottom is snapped onto it,
                    // so the check below can end the loop; with pageH 1920, y 1919 and a velocity
                    // of 1.5 y becomes 1920.
                    if (this.view.velocityY < 2.0f && this.view.velocityY > 0.0f && this.view.touchY < pageH && this.view.touchY > pageH - 2) {
                        this.view.touchY = pageH;
                    }
                    // Movement continues while x is strictly between 0.5 and the page width, or
                    // while y is strictly inside the page and still changing.
                    boolean shouldContinue = (this.view.touchX < pageW && this.view.touchX > 0.5) | (this.view.touchY < pageH && this.view.touchY > 0.0f && this.view.velocityY != 0.0f);
                    if (shouldContinue) {
                        this.view.invalidate();
                        sendEmptyMessage(3);
                    } else {
                        // When the point leaves the page, the direction of travel chooses the
                        // state to commit, as in message 1.
                        this.view.dragState = this.view.velocityX > 0f ? this.view.backwardDragState : this.view.forwardDragState;
                        this.commitFlip(this.view.dragState, true);
                    }
                }
                break;
            }
            case 5: {
                this.view.dragging = true;
                this.view.bitmapsDirty = true;
                this.view.animHandler.resumeAnimation();
                this.view.resetFlip();
                // Starts a flip from x 70, 50 px above the bottom of the page; zone 2 picks the
                // backward state and any other zone the forward one.
                this.view.touchX = 70.0f;
                pageH -= 50;
                this.view.touchY = pageH;
                this.view.updateTouchPoint(this.view.touchX, this.view.touchY);
                if (FlipBookView.getFlipZone((int) this.view.touchX, (int) this.view.touchY, false) == 2) {
                    this.view.dragState = this.view.backwardDragState;
                } else {
                    this.view.dragState = this.view.forwardDragState;
                }
                // pageIndex is set to the chosen state so commitFlip's equality check holds unless
                // one of them changes before it runs.
                this.view.pageIndex = this.view.dragState;
                this.view.animateFlip(false);
                break;
            }
            case 6: {
                this.view.dragging = true;
                this.view.bitmapsDirty = true;
                this.view.animHandler.resumeAnimation();
                this.view.resetFlip();
                // Same as message 5 but from 30 px right of the page centre; with width 1080 that
                // is x 570.
                this.view.touchX = pageW / 2 + 30;
                pageH -= 50;
                this.view.touchY = pageH;
                this.view.updateTouchPoint(this.view.touchX, this.view.touchY);
                if (FlipBookView.getFlipZone((int) this.view.touchX, (int) this.view.touchY, false) == 2) {
                    this.view.dragState = this.view.backwardDragState;
                } else {
                    this.view.dragState = this.view.forwardDragState;
                }
                this.view.pageIndex = this.view.dragState;
                this.view.animateFlip(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shifts pages only when pageIndex still equals dragState: backward moves the left page into
     * the current slot and the current page to the next slot, forward does the reverse. The
     * emptied slot stays null, and the has-page flags then require at least one line.
     */
    private void commitFlip(int direction, boolean reset) {
        if (this.view.pageIndex == this.view.dragState) {
            this.view.bitmapsDirty = true;
            if (this.view.backwardDragState == direction) {
                if (this.view.leftPage != null) {
                    if (this.view.nextPage != null) {
                        this.view.nextPage.clearContent();
                    }
                    this.view.nextPage = this.view.currentPage;
                    this.view.currentPage = this.view.leftPage;
                    BookPage.lastLayoutWidth = FlipBookView.contentOffset;
                    FlipBookView.chapters = this.view.currentPage.lines2;
                    if (FlipBookView.chapters != null) {
                        this.view.currentPage.lastVisibleLine = FlipBookView.chapters.size() - 1;
                    } else {
                        this.view.currentPage.lastVisibleLine = 0;
                    }
                    this.view.leftPage = null;
                }
                // The controller and the shared line counter are updated even when there was no
                // neighbour page to move in.
                this.view.bookController.turnPrevious();
                SelectionController.pendingLineIndex--;
            } else if (this.view.forwardDragState == direction) {
                if (this.view.nextPage != null) {
                    if (this.view.leftPage != null) {
                        this.view.leftPage.clearContent();
                    }
                    this.view.leftPage = this.view.currentPage;
                    this.view.currentPage = this.view.nextPage;
                    BookPage.lastLayoutWidth = FlipBookView.contentOffset;
                    FlipBookView.chapters = this.view.currentPage.lines2;
                    if (FlipBookView.chapters != null) {
                        this.view.currentPage.lastVisibleLine = FlipBookView.chapters.size() - 1;
                    } else {
                        this.view.currentPage.lastVisibleLine = 0;
                    }
                    this.view.nextPage = null;
                }
                this.view.bookController.turnNext();
                SelectionController.pendingLineIndex++;
            }
            this.view.hasPrevPage = this.view.leftPage != null && this.view.leftPage.lineCount > 0;
            this.view.hasNextPage = this.view.nextPage != null && this.view.nextPage.lineCount > 0;
        }
        // The flip state is reset, the view redrawn and touch turned back on in every case,
        // whether or not pages moved.
        this.view.resetFlip();
        this.view.invalidate();
        this.view.touchEnabled = true;
    }
}
