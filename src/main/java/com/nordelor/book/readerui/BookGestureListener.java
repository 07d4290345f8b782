/*
 * Turns touch gestures on a ScrollableBookView into text selection, note editing, tap-zone
 * actions, flings and scrolling. GestureDetector calls onDown first, then one of the other
 * handlers. They share static state on SimplePage: selectionState, handlesEnabled, menuVisible,
 * topOffset and selection. They also share per-view flags such as gestureActive and titlePressed.
 * Touch points become content coordinates by subtracting contentLeft from x and adding topOffset
 * minus lastLayoutWidth to y.
 */
package com.nordelor.book.readerui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nordelor.book.reader.Note;

class BookGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final ScrollableBookView bookView;

    BookGestureListener(final ScrollableBookView v)
    {
        this.bookView = v;
    }

    /**
     * A long press on a line starts a selection at the pressed word. Clearing handlesEnabled stops
     * the scroll, so later moves extend the selection; the release shows the selection menu.
     */
    @Override
    public void onLongPress(final MotionEvent e)
    {
        // Only starts when selectionState is -1 and the press did not begin on the title, because
        // onDown sets titlePressed for presses inside titleBounds.
        if (SimplePage.selectionState == -1 && !this.bookView.titlePressed
                && this.bookView.bookState.startSelection(((int) e.getX())
                        - this.bookView.contentLeft, (int) (e.getY()
                        + SimplePage.topOffset - SimplePage.lastLayoutWidth),
                        this.bookView.textPaint))
        {
            SimplePage.handlesEnabled = false;
            this.bookView.cancelFling();
            this.bookView.postInvalidate();
        }
    }

    @Override
    public boolean onDown(final MotionEvent e)
    {
        // gestureActive records whether a fling was running when the finger went down.
        // onSingleTapUp then returns early, so that tap only stops the fling.
        this.bookView.gestureActive = false;
        if (this.bookView.flingTask != null)
            this.bookView.gestureActive = true;
        this.bookView.cancelFling();
        this.bookView.flinging = false;
        // With a selection present (state 0), a press outside it clears the selection, sets
        // menuVisible and re-enables scrolling. The menuVisible flag makes the matching tap-up do
        // nothing.
        if ((SimplePage.selectionState == 0)
                && !SimplePage.isInsideSelection(((int) e.getX())
                        - this.bookView.contentLeft, (int) (e.getY()
                        + SimplePage.topOffset - SimplePage.lastLayoutWidth),
                        this.bookView.bookState.lines, SimplePage.selection,
                        this.bookView.textPaint))
        {
            SimplePage.menuVisible = true;
            this.bookView.bookState.clearSelection(
                    this.bookView.bookState.lines, SimplePage.selection);
            SimplePage.handlesEnabled = true;
            this.bookView.postInvalidate();
        }
        if (this.bookView.tapEnabled
                && this.bookView.isSwipeActive()
                && this.bookView.titleBounds.contains((int) e.getX(),
                        (int) e.getY()))
            this.bookView.titlePressed = true;
        // Returning true is needed for GestureDetector to go on delivering scroll, fling and tap
        // events for this touch.
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e)
    {
        if (this.bookView.gestureActive || SimplePage.menuVisible)
            return true;
        // A note hit takes priority over everything else, including an existing selection, and
        // opens the note editor for that note's range.
        Note noteAt = this.bookView.bookState.findNoteAt((int) e.getX(), (int) e.getY());
        if (noteAt != null)
        {
            this.bookView.bookState.selectNoteRange(noteAt.id);
            this.bookView.bookState.showNoteEditor();
        }
        else if (SimplePage.selectionState == 0)
        {
            if (!SimplePage.isInsideSelection(((int) e.getX())
                    - this.bookView.contentLeft,
                    (int) (e.getY() + SimplePage.topOffset - SimplePage.lastLayoutWidth),
                    this.bookView.bookState.lines,
                    SimplePage.selection, this.bookView.textPaint))
            {
                this.bookView.bookState.clearSelection(
                        this.bookView.bookState.lines, SimplePage.selection);
                this.bookView.postInvalidate();
            }
        }
        else if (this.bookView.bookState.handleTapOnNote(((int) e.getX())
                - this.bookView.contentLeft,
                (int) e.getY() + SimplePage.topOffset - SimplePage.lastLayoutWidth, this.bookView.bookState.lines,
                this.bookView.bookState.firstVisibleLine, this.bookView.bookState.lastVisibleLine,
                SimplePage.selection, this.bookView.textPaint))
        {
            // A tap that handleTapOnNote accepts moves selection into state 1 and opens the menu
            // in that mode.
            SimplePage.selectionState = 1;
            this.bookView.bookState.showSelectionMenu(1);
        }
        else
        {
            SimplePage.selectionState = -1;
            // Zone 1 hands off to the external listener when one is set. Zones 2 and 3 start a
            // programmatic fling, one in each direction. Any other zone value does nothing.
            switch (this.bookView.hitTestZone((int) e.getX(), (int) e.getY()))
            {
            case 1:
                if (this.bookView.tapListener != null)
                {
                    this.bookView.tapListener.onFlip();
                }
                break;
            case 2:
                this.bookView.fling(false);
                break;
            case 3:
                this.bookView.fling(true);
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
    {
        try
        {
            if (this.bookView.bookState.lines == null)
                return false;
            // Flings are ignored while a selection exists (state 0), leaving the selection in
            // place.
            if (SimplePage.selectionState == 0)
                return false;
            this.bookView.cancelFling();
            final float velocity = (float) Math.hypot(velocityX, velocityY);
            // Duration scales with speed over deceleration. For example, 3000 px/s at a
            // deceleration of 6000 gives 500 ms.
            this.bookView.maxFlingMs = (int) (1000.0F * velocity / this.bookView.flingDeceleration);
            this.bookView.flingVelocity = velocity;
            // The direction is the negated vertical share of the speed. A purely vertical fling
            // with velocityY of -2000 gives a velocity of 2000 and a direction of 1.0.
            this.bookView.flingDirection = velocityY == 0.0F ? 1.0F : -velocityY / velocity;
            this.bookView.startFlingTimer();
            this.bookView.invalidate();
            return true;
        }
        catch (final Exception ex)
        {
            return true;
        }
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
    {
        if (this.bookView.bookState.lines == null)
            return true;
        if (!SimplePage.handlesEnabled)
            return true;
        int newTopOffset = SimplePage.topOffset;
        // Truncation to int means movements under one pixel, such as 0.7, change nothing.
        final int moveY = (int) distanceY;
        if (moveY < 0)
        {
            newTopOffset = (int) (newTopOffset + distanceY);
            // Crossing a limit asks the data source for more content, flags the edge and returns
            // without applying the clamped offset. For example, a topOffset of 100, a distanceY of
            // 30 and a maxScroll of 120 give 130, which requests the next content and leaves
            // topOffset at 100.
            if (newTopOffset < this.bookView.minScroll)
            {
                newTopOffset = this.bookView.minScroll;
                ScrollableBookView.dataSource.checkLoadPrevious();
                ScrollableBookView.hitTop = true;
                this.bookView.updateProgressText();
                return true;
            }
        }
        else if (moveY > 0)
        {
            newTopOffset = (int) (newTopOffset + distanceY);
            if (newTopOffset > this.bookView.maxScroll)
            {
                newTopOffset = this.bookView.maxScroll;
                ScrollableBookView.dataSource.checkLoadNext();
                ScrollableBookView.hitBottom = true;
                this.bookView.updateProgressText();
                return true;
            }
        }
        if (newTopOffset != SimplePage.topOffset)
        {
            // applyScroll gets the delta while topOffset still holds the old value, so the
            // assignment must follow it.
            this.bookView.applyScroll(newTopOffset - SimplePage.topOffset);
            SimplePage.topOffset = newTopOffset;
        }
        this.bookView.invalidate();
        return true;
    }
}
