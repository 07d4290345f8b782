/*
 * Draws a book as one continuous vertical strip of laid-out items (text lines, images and items
 * handed back to the data source), each placed at its startY and shown through the shared vertical
 * offset SimplePage.topOffset. Movement comes from fling(), which jumps about one screen in a
 * single step, or from a timer-driven decelerating curve (startFlingTimer, then stepFling on each
 * tick). Both call applyScroll with the old offset still in place, and only then store the new
 * offset; applyScroll updates the first visible item, the header label and the progress text, and
 * asks the data source to load more. onDraw paints the items through drawPage and drawItem, then
 * the footer labels, the fade bands, the bookmark icon, an optional title button and a magnifier
 * while a selection is dragged. View size, offset and selection live in static SimplePage fields,
 * and pageLock guards every walk over the item list.
 */
package com.nordelor.book.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ClockUtil;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.Note;
import com.nordelor.book.reader.PageItem;
import com.nordelor.book.reader.PageListController;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.reader.TextRun;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Continuous vertical reader: items in bookState.lines are placed by startY and viewed through
 * SimplePage.topOffset. The view size, scroll position and selection live in static
 * SimplePage fields, so every instance shares them.
 */
public class ScrollableBookView extends View implements FlipControl, com.nordelor.book.readerui.PageRenderer {
    /**
     * Centred square whose side is 30% of the shorter view side, so hitTestZone returns 1 for it;
     * for 1080x1920 it is (378, 798, 702, 1122).
     */
    private static Rect touchArea = null;
    /**
     * Static, so each new view replaces the source every instance uses.
     */
    static PageDataSource dataSource;
    /**
     * The pageSpacing value, added below the last item in maxScroll and below an image when fling
     * sizes its step.
     */
    private int verticalPadding;
    Paint textPaint;
    private ReaderTheme theme = null;
    private boolean showPageCurl = false;
    static int titleX;
    static int titleY;
    /**
     * Starts true so the first onDraw computes the progress text and the bookmark icon state; it
     * is cleared there, and later refreshes go through updateProgressText.
     */
    private boolean progressDirty = true;
    /**
     * Milliseconds both before the first timer tick and between ticks.
     */
    private static int frameInterval = 20;
    /**
     * Pixels one fling moves. While flinging is set, stepFling caps the curve at this distance.
     */
    private static int flingDistance = 0;
    static String titleText = null;
    /**
     * Cached for every instance and fetched from the store only while null: index 0 is drawn at
     * curlX when a visible item is selected, 1 is the title button and 2 is its pressed look.
     */
    static Bitmap pageCurlBitmap = null;
    static Bitmap titleBarBitmap = null;
    static Bitmap bottomBarBitmap = null;
    TimerTask flingTask = null;
    private Timer flingTimer = null;
    float flingDirection = 1.0F; // positive = forward, negative = back
    /**
     * Deceleration in pixels per second squared, subtracted as a*t*t/2 in stepFling.
     */
    final float flingDeceleration;
    private long animStartTime;
    float flingVelocity;
    /**
     * 3700 px/s, copied into flingVelocity by fling().
     */
    private final int initialVelocity = 2500 + 1200;
    /**
     * Held while drawPage and applyScroll walk bookState.lines, so the list is not read while its
     * items are being walked elsewhere under the same lock.
     */
    public static final Object pageLock = new Object();
    /**
     * Set by fling() while it computes its jump. stepFling reads it to choose between capping at
     * flingDistance and stopping after maxFlingMs.
     */
    boolean flinging = false;
    private GestureDetector gestureDetector;
    boolean gestureActive = false;
    private Paint topFadePaint;
    private Paint bottomFadePaint;
    private Paint bitmapPaint;
    Matrix bgMatrix;
    private PaintFlagsDrawFilter drawFilter;
    boolean tapEnabled = false;
    /**
     * Set when a scroll is clamped at the end or the start of the loaded items; turnForward and
     * setPage clear them with a repaint.
     */
    static boolean hitBottom = false;
    static boolean hitTop = false;
    /**
     * Created only when both the title bitmap and the title text exist. It is placed at x 5, y 0
     * and is used both to draw the button and to hit-test its release.
     */
    Rect titleBounds;
    boolean titlePressed;
    PageActionListener tapListener;
    /**
     * swipeThreshold is three times the visible height. swipeDistance adds up every scroll delta,
     * so it is the net movement since the view was built.
     */
    int swipeThreshold = 0;
    int swipeDistance = 0;
    private static Paint dashPaint;
    /**
     * Accumulated movement that triggers a load check: one sixteenth of the total item height, but
     * never less than one visible height.
     */
    private int pageTurnThreshold;
    /**
     * Movement since the progress text was last refreshed; reset after each visible height.
     */
    private int lineScroll;
    int contentLeft;
    private int contentTop;
    private int textSize;
    /**
     * Time limit for a timer animation that is not capped by flingDistance.
     */
    int maxFlingMs;
    /**
     * Movement toward the next load check, signed so that its direction picks next or previous.
     */
    private int pendingScroll;
    /**
     * Curve position at the previous tick, so each tick applies only the difference.
     */
    private int lastFlingOffset;
    /**
     * Holds the visible content height, viewHeight minus barHeight, and not the height of one text
     * line.
     */
    private int lineHeight;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean showClock = true;
    private int curlX = 0;
    private int percentX = 0;
    private String headerText;
    private int headerX = 0;
    private String progressText;
    /**
     * What cancelFling removes from handler's queue.
     */
    int messageId = 0;
    Handler handler = new ScrollMessageHandler(this);
    /**
     * Clamp range for topOffset, recomputed by updateBounds from the first and last items.
     */
    int maxScroll;
    int minScroll;
    public SimplePage bookState;

    /**
     * Paints the page and the bottom fade first, then the footer labels, the top fade, the
     * bookmark icon, the title button and the magnifier. textPaint ends at the body text size,
     * which drawPage expects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        textPaint.setTextSize(textSize);
        textPaint.setColor(theme.textColor);
        drawPage(canvas);
        // Drawn after the items so lines fade out as they scroll under the footer bar.
        canvas.drawRect(0.0F, SimplePage.viewHeight - ReaderSettings.barHeight, SimplePage.viewWidth, SimplePage.viewHeight, bottomFadePaint);
        if (progressDirty) {
            showPageCurl = hasHighlightOnPage();

            // Rounds to two decimals: a progress of 0.123456 becomes 1234.56, rounds to 1235 and
            // gives "12.35%".
            float f = Math.round(dataSource.getPageProgress(bookState.lastVisibleLine) * 10000.0F) / 100.0F;
            progressText = String.valueOf(f) + "%";
            layoutProgressText();
            progressDirty = false;
        }
        textPaint.setColor(theme.titleColor);
        textPaint.setTextSize(ReaderSettings.labelTextSize);
        if (headerText != null && showHeader) {
            canvas.drawText(headerText, headerX, SimplePage.viewHeight + ReaderSettings.footerOffsetY, textPaint);
        }
        if (progressText != null && showFooter) {
            canvas.drawText(progressText, percentX, SimplePage.viewHeight + ReaderSettings.footerOffsetY, textPaint);
        }
        if (showClock) {
            canvas.drawText(ClockUtil.getClockText(), ReaderSettings.clockX, SimplePage.viewHeight + ReaderSettings.footerOffsetY, textPaint);
        }
        // The top band is lastLayoutWidth (pageSpacing + textSize) tall and hides items scrolled
        // under it.
        canvas.drawRect(0.0F, 0.0F, SimplePage.viewWidth, SimplePage.lastLayoutWidth, topFadePaint);
        if (showPageCurl) {
            canvas.drawBitmap(pageCurlBitmap, curlX, 0.0F, bitmapPaint);
        }
        textPaint.setColor(-7827567);
        textPaint.setTextSize(ReaderSettings.titleSize);
        // The "fix encoding" button of a TXT book, while the reader is within three screens of
        // where it started; pressed, it shows the second image.
        if (tapEnabled && isSwipeActive() && titleBarBitmap != null && titleText != null && titleBounds != null) {
            // The pressed image is used only while titlePressed is set and that bitmap loaded;
            // otherwise the normal one is shown.
            Bitmap button = titlePressed && bottomBarBitmap != null ? bottomBarBitmap : titleBarBitmap;
            canvas.drawBitmap(button, titleBounds.left, titleBounds.top, bitmapPaint);
            canvas.drawText(titleText, titleBounds.left + titleX, titleBounds.top + titleY, textPaint);
        }
        textPaint.setTextSize(textSize);

        // The overlay draws the whole page again into an offscreen bitmap. It then copies dragRect
        // of that bitmap to handleRect inside circlePath and frames it with the cursor bitmap a few
        // pixels larger.
        if (SimplePage.selectionChanged) {
            canvas.save();
            canvas.clipPath(SimplePage.circlePath);
            textPaint.setTextSize(textSize);
            textPaint.setColor(theme.textColor);
            drawPage(SimplePage.drawCanvas);
            canvas.drawBitmap(SimplePage.overlayBuffer, SimplePage.dragRect, SimplePage.handleRect, bitmapPaint);
            canvas.restore();
            // The frame is enlarged by 6 px on the left, 4 on top, 7 on the right and 10 below the
            // copied area.
            canvas.drawBitmap(SimplePage.cursorBitmap, null, new Rect(SimplePage.handleRect.left - 6, SimplePage.handleRect.top - 4, SimplePage.handleRect.right + 7, SimplePage.handleRect.bottom + 10), bitmapPaint);
        }
    }

    /**
     * Fills the background, then under pageLock finds the first item still reaching below the
     * header band. It draws items until one starts past the visible height and records
     * lastVisibleLine for the progress and bookmark logic.
     */
    private void drawPage(Canvas canvas) {
        if (theme.background != null) {
            canvas.drawBitmap(theme.background, bgMatrix, bitmapPaint);
        } else {
            canvas.drawColor(theme.backgroundColor);
        }
        if (bookState == null) return;
        if (bookState.lines == null) return;

        int totalHeight = lineHeight;
        // Index 0 is the id of the note whose side marker was last drawn, and it is passed to
        // findBestNote on the next line. Indexes 1 and 2 hold x and y of the end handle, which is
        // drawn after all items so it sits on top.
        int selectionState[] = {-1, -1, -1};
        int lastLine = -1;
        synchronized (pageLock) {
            int startIndex = 0;
            // Starts one item above firstVisibleLine, which may lag behind the offset by one step.
            if (bookState.firstVisibleLine > 1) {
                startIndex = bookState.firstVisibleLine - 1;
            }
            // walk back to the first item that still reaches below the header
            for (int i = startIndex; i >= 0 && i < bookState.lines.size(); i--) {
                PageItem item = (PageItem) bookState.lines.get(i);
                float itemTop = item.startY - SimplePage.topOffset;
                // Bottom of the item in view coordinates, measured below the header band; positive
                // means part of it is still visible.
                int itemBottom = (int) (item.height + itemTop - SimplePage.lastLayoutWidth);
                if (itemBottom > 0) {
                    startIndex = i;
                } else {
                    break;
                }
                startIndex -= 1;
            }

            // After the loop, startIndex sits one below the topmost item still reaching past the
            // header, or at -1 at the list head. Drawing steps back one more; items above the top
            // land under the top fade.
            int startPos = startIndex > 1 ? startIndex - 1 : 0;
            selectionState[0] = -1;
            // Cleared each frame because drawItem adds a marker again for each note it draws.
            SimplePage.noteMarkers.clear();
            for (int i = startPos; i < bookState.lines.size(); i++) {
                PageItem item = (PageItem) bookState.lines.get(i);
                // Maps content to screen: content y minus offset, pushed down by the header band
                // height.
                int top = (int) (item.startY - SimplePage.topOffset+SimplePage.lastLayoutWidth);
                if (top < totalHeight + item.height) {
                    drawItem(item, canvas, textPaint, contentLeft,
                            contentTop, top, theme, i, selectionState);
                } else {
                    // The previous item is the last one that still fitted.
                    lastLine = i-1;
                    break;
                }
            }
        }
        if (selectionState[1] != -1 && selectionState[2] != -1)
            canvas.drawBitmap(SimplePage.startHandleBitmap, selectionState[1], selectionState[2], bitmapPaint);
        // A lastLine of 0 or -1 (the loop ended without a break) sets lastVisibleLine to the final
        // index, or to 0 for an empty list.
        if (lastLine > 0) {
            bookState.lastVisibleLine = lastLine;
        } else {
            bookState.lastVisibleLine = bookState.lines.size() - 1 >= 0 ? bookState.lines.size() - 1 : 0;
        }
    }

    /**
     * Branches on item.kind: 1 is a text line with highlights, 3 an image, 4 is passed to
     * dataSource.applyLine with the item index; other kinds draw nothing. The book parameter is
     * the item index, which is compared with the selection ends.
     */
    void drawItem(PageItem item, Canvas canvas, Paint paint, int x, int y, int top, ReaderTheme theme, int book, int[] selectionState) {
        switch (item.kind) {
            case 1:
                List spans = item.segments;
                int ascent = (int) paint.ascent();
                // The highlight band runs from baseline plus ascent, widened by half
                // highlightPadding each way and inset 1 px; with baseline 500, ascent -30, padding
                // 10 and height 40 it spans 466 to 514.
                int highlightTop = y + top + ascent - (ReaderSettings.highlightPadding >> 1) + 1;
                int max = y + top + ascent + (int) item.height + (ReaderSettings.highlightPadding >> 1) - 1;
                int left1 = 0;
                int left = 0;

                if (item.notes != null && item.getNotes().size() > 0) {
                    Note note = item.findBestNote(selectionState[0]);
                    if (note != null) {
                        if (note.text != null && note.text.length() > 0 && selectionState[0] != note.id) {
                            // Marker icon at the right edge, chosen by note colour: yellow, green
                            // or any other; only notes with text get one, and a note id already
                            // marked on the line above is skipped.
                            canvas.drawBitmap(note.color == ReaderSettings.labelColorYellow ? SimplePage.markerBitmap : note.color == ReaderSettings.labelColorGreen ? SimplePage.endHandleIcon : SimplePage.startHandleIcon, SimplePage.viewWidth - SimplePage.markerWidth, highlightTop, paint);
                            SimplePage.addMarker(note, highlightTop);
                            selectionState[0] = note.id;
                        }
                    }
                    LinkedList notes = item.getNotes();
                    for (int i = 0; i < notes.size(); i++) {
                        Note note2 = (Note) notes.get(i);
                        left1 = 0;
                        // A note starting at 0 starts at the line's left edge; otherwise it starts
                        // at the x of the run holding its start offset.
                        if (note2.start >= 1)
                            left1 = (int) ((TextRun) spans.get(SelectionController.findOffsetInLine(note2.start, item))).x;
                        left1 += (int) (x + item.offset);
                        TextRun span = (TextRun) spans.get(SelectionController.findOffsetInLine(note2.end, item));
                        // The right edge is the end of the run holding the note end: run x plus
                        // content x plus the run's text width.
                        left = (int) span.x + x + (int) paint.measureText(span.text);
                        int savedColor = SimplePage.selectionPaint.getColor();
                        // An id of -1 marks the live selection: a 3 px bar and the start handle go
                        // on the line at selection.left, and a bar goes on the line at
                        // selection.right. The end handle position is saved for drawPage.
                        if (note2.id == -1) {
                            SimplePage.selectionPaint.setColor(ReaderSettings.selectionColor);
                            if (book == SimplePage.selection.left) {
                                canvas.drawRect(left1 - 3, highlightTop - ReaderSettings.highlightPadding, left1, max, SimplePage.selectionPaint);
                                canvas.drawBitmap(SimplePage.startHandleBitmap, left1 - SimplePage.handleHalfWidth - 1, highlightTop - SimplePage.handleHalfHeight - ReaderSettings.highlightPadding - 10, paint);
                            }
                            if (book == SimplePage.selection.right) {
                                canvas.drawRect(left, highlightTop, left + 3, ReaderSettings.highlightPadding + max, SimplePage.selectionPaint);
                                selectionState[1] = left - SimplePage.handleHalfWidth;
                                selectionState[2] = ReaderSettings.highlightPadding + max - 1;
                            }
                        }
                        // A colour of -1 falls back to the yellow label colour; the paint's
                        // previous colour is restored afterwards because the paint is shared.
                        if (note2.color != -1) {
                            SimplePage.selectionPaint.setColor(note2.color);
                        } else {
                            SimplePage.selectionPaint.setColor(ReaderSettings.labelColorYellow);
                        }

                        canvas.drawRect(left1, highlightTop, left, max, SimplePage.selectionPaint);
                        SimplePage.selectionPaint.setColor(savedColor);
                    }
                }

                // Text runs are drawn after the highlights so the text sits on top of the coloured
                // bands.
                for (int i = 0; i < item.segments.size(); i++) {
                    TextRun span = (TextRun) item.segments.get(i);
                    canvas.drawText(span.text, x + span.x, y + top, paint);
                }

                if (ReaderSettings.showUnderline) {
                    canvas.drawLine(item.offset + x, y + top + item.height + paint.ascent() + paint.descent(),
                            SimplePage.viewWidth - x, y + top + item.height + paint.ascent() + paint.descent(), dashPaint);
                }
                // While a selection is being changed, the handles are laid out at the start line
                // when extending forward and at the end line otherwise, using the edges computed
                // above.
                if (SelectionController.selectionChanged) {
                    if (SelectionController.extendForward) {
                        if (book == SelectionController.selection.left) {
                            SelectionController.layoutHandles(left1, y + top + ascent, (int) item.height);
                        }
                    } else if (book == SelectionController.selection.right) {
                        SelectionController.layoutHandles(left, y + top + ascent, (int) item.height);
                    }
                }
                break;
            case 3:
                Bitmap bmp = (Bitmap) item.content;
                if (!bmp.isRecycled()) {
                    // The image is stretched to textWidth by height, and its top is aligned with
                    // baseline plus ascent like a text line.
                    canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect((int)item.offset + x, y + top + (int) paint.ascent(), (int)item.offset + x + (int) item.textWidth, y + top + (int) item.height + (int) paint.ascent()), paint);
                } else {
                    // A recycled bitmap is skipped this frame and restoreBitmap is called instead.
                    item.restoreBitmap();
                }
                break;
            case 4:
                dataSource.applyLine(item, book);
                break;
        }
    }

    /**
     * Stores the real size in the shared fields and stretches the background bitmap to fill the
     * view, with x and y scaled separately.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        SimplePage.viewWidth = getWidth();
        SimplePage.viewHeight = getHeight();

        if (theme.background != null) {
            bgMatrix.reset();
            bgMatrix.postScale(SimplePage.viewWidth / (float) theme.background.getWidth(), SimplePage.viewHeight / (float) theme.background.getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; MotionEvent action 0 is down, 1 up, 2 move
        // and 3 cancel.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // A release (or a cancel within the title-button range) ends a title press; onTap fires
        // only if the finger is still inside the button.
        if (tapListener != null && tapEnabled && titlePressed && (action == 1 || (action == 3 && isSwipeActive()))) {
            if (titlePressed && titleBounds.contains((int) x, (int) y)) {
                tapListener.onTap();
            }
            titlePressed = false;
            postInvalidate();
        } else if (action == 0) {
            SimplePage.handlesEnabled = true;
            if (SimplePage.selectionState != -1) {
                SimplePage.hideSelectionMenu();
                // Screen position is turned into content space the opposite way from drawPage: x
                // minus contentLeft, y plus topOffset minus the header band.
                if (!SimplePage.isOutsideEndHandle((int) x - contentLeft, (int) y + SimplePage.topOffset-SimplePage.lastLayoutWidth, bookState.lines, SimplePage.selection, textPaint)) {
                    SimplePage.handlesEnabled = false;
                }
            }
        } else if (SimplePage.selectionState == 0 && event.getAction() == 2 && !SimplePage.handlesEnabled) {
                // Dragging extends the selection only when selectionState is 0 and handlesEnabled
                // is cleared.
                bookState.onDragSelection((int) x - contentLeft, (int) y + SimplePage.topOffset-SimplePage.lastLayoutWidth, bookState.lines, SimplePage.selection, textPaint);
                postInvalidate();
        } else if (action == 1 || action == 3) {
            // Release or cancel ends the magnifier, shows the menu for an active selection (state
            // 0) and resets all handle drag flags.
            SimplePage.selectionChanged = false;
            postInvalidate();
            if (SimplePage.selectionState == 0)
                bookState.showSelectionMenu(0);
            else if (SimplePage.selectionState != 1) {
                SimplePage.hideSelectionMenu();
            }
            SimplePage.menuVisible = false;
            SimplePage.handlesEnabled = true;
            SimplePage.draggingEnd = false;
            SimplePage.draggingStart = false;
        }
        // Consumes every event so the whole gesture reaches this view.
        return true;
    }

    /**
     * Ignored while a selection exists, that is, unless selectionState is -1.
     */
    @Override
    public void animateNext() {
        if (SimplePage.selectionState == -1) {
            fling(true);
        }
    }

    @Override
    public void animatePrev() {
        if (SimplePage.selectionState == -1) {
            fling(false);
        }
    }

    /**
     * Called with the movement about to be applied. The caller updates topOffset afterwards.
     */
    final void applyScroll(int delta) {
        pendingScroll += delta;
        lineScroll += delta;
        swipeDistance += delta;
        // Each visible height of movement refreshes the progress text. If lastVisibleLine is past
        // the list end, the method returns here, skipping the load check and the visible-item
        // update.
        if (Math.abs(lineScroll) >= lineHeight) {
            if (bookState.lastVisibleLine >= bookState.lines.size())
                return;
            updateProgressText();
            lineScroll = 0;
        }
        // A positive total means forward movement and goes to checkLoadNext. A negative total goes
        // to checkLoadPrevious. The total restarts from zero either way.
        if (Math.abs(pendingScroll) >= pageTurnThreshold) {
            if (pendingScroll > 0) {
                dataSource.checkLoadNext();
            } else {
                dataSource.checkLoadPrevious();
            }
            pendingScroll = 0;
        }

        // Forward: the first item whose bottom lies below the new offset becomes firstVisibleLine.
        // With items at 0, 40, 80 of height 40, offset 30 and delta 20, the new top is 50 and item
        // 1 (bottom 80) is chosen.
        if (delta > 0) {
            synchronized (pageLock) {
                int count = bookState.lines.size();
                for (int i = bookState.firstVisibleLine; i < count; i++) {
                    PageItem item = (PageItem) bookState.lines.get(i);
                    if (item.startY + item.height > SimplePage.topOffset + delta) {
                        if (i != bookState.firstVisibleLine) {
                            bookState.firstVisibleLine = i;
                            headerText = dataSource.getPageLabel(((PageItem) bookState.lines.get(i)).chapterId, ((PageItem) bookState.lines.get(i)).beginPosition);
                            layoutHeaderText();
                            showPageCurl = hasHighlightOnPage();
                            break;
                        }
                        break;
                    }
                }
            }
        } else if (delta < 0) {
            boolean found = false;
            synchronized (pageLock) {
                int count = bookState.lines.size();
                int i = bookState.firstVisibleLine;
                while (i >= 0 && i < count) {
                    PageItem item = (PageItem) bookState.lines.get(i);

                    if (item.startY < SimplePage.topOffset + delta) {
                        found = true;
                        if (i != bookState.firstVisibleLine) {
                            headerText = dataSource.getPageLabel(((PageItem) bookState.lines.get(i)).chapterId, ((PageItem) bookState.lines.get(i)).beginPosition);
                            layoutHeaderText();
                            bookState.firstVisibleLine = i;
                            showPageCurl = hasHighlightOnPage();
                            break;
                        }
                        break;
                    } else {
                        i -= 1;
                    }
                }
            }

            if (!found) {
                bookState.firstVisibleLine = 0;
            }
        }
    }

    /**
     * True when any item from the first to the last visible index is marked selected; this drives
     * the bookmark icon.
     */
    private boolean hasHighlightOnPage() {
        if (bookState.lines != null && bookState.lines.size() > 0) {
            for (int i = bookState.firstVisibleLine; i <= bookState.lastVisibleLine && i < bookState.lines.size(); i++) {
                if (((PageItem) bookState.lines.get(i)).selected) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    private void initPaints(Typeface tf) {
        bgMatrix = new Matrix();
        // Flag value 3 combines anti-aliasing and bitmap filtering, which are added on every
        // canvas using this filter.
        drawFilter = new PaintFlagsDrawFilter(0, 3);
        bitmapPaint = new Paint(1);
        bitmapPaint.setColor(-16777216);
        bitmapPaint.setStrokeWidth(3.0F);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        // One paint draws body text, labels and the title, so each caller sets its size and
        // restores the body size.
        textPaint = new Paint();
        textPaint.setTypeface(tf);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ReaderSettings.labelTextSize);
        // The header label is read only when firstVisibleLine points into the list.
        if (bookState.lines != null && bookState.lines.size() > 0 && bookState.lines.size() > bookState.firstVisibleLine) {
            headerText = dataSource.getPageLabel(((PageItem) bookState.lines.get(bookState.firstVisibleLine)).chapterId, ((PageItem) bookState.lines.get(bookState.firstVisibleLine)).beginPosition);
        }
        topFadePaint = new Paint();
        bottomFadePaint = new Paint();
        if (ReaderSettings.autoRefresh) {
            // The shared selection paint is created here only when ReaderSettings.autoRefresh is
            // set.
            SimplePage.selectionPaint = new Paint();
            SimplePage.selectionPaint.setColor(ReaderSettings.labelColorYellow);
        }
    }

    /**
     * Centres the progress text when centerAlign is -1: width 1080 and text 100 give (1080-100)>>1
     * = 490. Otherwise it keeps the right-side position from initLayout.
     */
    private void layoutProgressText() {
        if (progressText != null && progressText.length() > 0) {
            textPaint.setTextSize(ReaderSettings.labelTextSize);
            int w = (int) textPaint.measureText(progressText);
            if (ReaderSettings.centerAlign == -1) {
                percentX = SimplePage.viewWidth - w >> 1;
            }
            textPaint.setTextSize(textSize);
        }
    }

    /**
     * When headerAlign is not -1, it left-aligns the header at x 11 and keeps it 20 px clear of
     * the progress text; otherwise it centres the header.
     */
    private void layoutHeaderText() {
        if (headerText != null && headerText.length() > 0) {
            textPaint.setTextSize(ReaderSettings.labelTextSize);
            int w = (int) textPaint.measureText(headerText);
            int delta = w - percentX;
            if (ReaderSettings.headerAlign != -1) {
                headerX = 11;
                delta += 20;
                // trim trailing characters until the header fits before the progress text
                int k = headerText.length();
                // Each pass removes the width of the last kept character: overlap 50 plus 20 gives
                // 70, and with 30 px characters it goes 70, 40, 10, -20, so three characters are
                // cut. The cut is stored in headerText.
                while (delta > 0) {
                    delta = (int) (delta - textPaint.measureText(headerText, k - 1, k));
                    k--;
                }
                headerText = headerText.substring(0, k);
            } else {
                headerX = SimplePage.viewWidth - w >> 1;
            }
            textPaint.setTextSize(textSize);
        }
    }

    /**
     * source must also be a PageListController, because it is cast to one to register this view.
     * Setup order matters: state and size first, then paints, then layout that measures with them,
     * and bounds last, since they need lineHeight and the text ascent.
     */
    public ScrollableBookView(Context context, PageDataSource source, PageActionListener tapListener, ReaderTheme theme, int width, int height, Rect padding, int textSize, int pageSpacing, List lines, int currentIndex, boolean tapEnabled, Typeface tf) {
        super(context);
        bookState = new SimplePage();
        bookState.lines = lines;
        bookState.firstVisibleLine = currentIndex;
        bookState.lastVisibleLine = bookState.firstVisibleLine;
        ((PageListController) source).setListener(this);
        this.tapListener = tapListener;
        dataSource = source;
        BookGestureListener listener = new BookGestureListener(this);
        gestureDetector = new GestureDetector(listener);
        this.theme = theme;
        SimplePage.viewWidth = width;
        SimplePage.viewHeight = height;
        this.tapEnabled = tapEnabled;
        // 30% of the shorter side sets the centre tap square.
        int delta = Math.round((float) Math.min(width, height) * 0.3f);
        int a_cen_x = width / 2 - delta / 2;
        int a_cen_y = height / 2 - delta / 2;
        int b_cen_x = width / 2 + delta / 2;
        int b_cen_y = height / 2 + delta / 2;
        touchArea = new Rect(a_cen_x, a_cen_y, b_cen_x, b_cen_y);
        // The offset starts at the current item only when currentIndex is a valid index; otherwise
        // the shared offset keeps its value.
        if (lines != null && lines.size() > 0 && lines.size() > currentIndex && currentIndex >= 0) {
            PageItem item = (PageItem) lines.get(currentIndex);
            SimplePage.topOffset = (int) item.startY;
        }
        setVerticalScrollBarEnabled(false);
        // The timer runs on a daemon thread, so it does not keep the process alive.
        flingTimer = new Timer(true);

        // 计算惯性滑动加速度
        flingDeceleration = context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * ViewConfiguration.getScrollFriction();

        // Bitmaps are fetched from the store only while still null, so later instances reuse them.
        if (pageCurlBitmap == null) {
            pageCurlBitmap = ReaderController.getInstance().store.getBitmap(0);
        }
        if (titleBarBitmap == null) {
            titleBarBitmap = ReaderController.getInstance().store.getBitmap(1);
        }
        if (bottomBarBitmap == null) {
            bottomBarBitmap = ReaderController.getInstance().store.getBitmap(2);
        }
        titleText = ReaderController.getInstance().store.getChapterTitle(0);
        initPaints(tf);
        initLayout(padding, textSize, pageSpacing);
        updateBounds();
    }

    private void initLayout(Rect padding, int textSize, int pageSpacing) {
        verticalPadding = pageSpacing;
        // lastLayoutWidth is used everywhere as the height of the top band: pageSpacing plus
        // textSize.
        SimplePage.lastLayoutWidth = pageSpacing + textSize;
        contentLeft = padding.left;
        contentTop = padding.top;
        this.textSize = textSize;
        lineHeight = SimplePage.viewHeight - ReaderSettings.barHeight;
        swipeThreshold = lineHeight * 3;
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(theme.textColor);
        DashPathEffect dpe = new DashPathEffect(new float[]{8.0F, 8.0F}, 0.0F);
        dashPaint.setPathEffect(dpe);
        // Both fades run from the background colour to the same colour with alpha cleared by &
        // 0xFFFFFF. The top one is opaque up to 40% of the band; the bottom one turns opaque
        // between 10% and 45% of the bar.
        Shader shader = new LinearGradient(0.0F, 0.0F, 0.0F, SimplePage.lastLayoutWidth, new int[]{theme.backgroundColor, theme.backgroundColor & 0xFFFFFF}, new float[]{0.4F, 1.0F}, Shader.TileMode.CLAMP);
        topFadePaint.setShader(shader);
        shader = new LinearGradient(0.0F, SimplePage.viewHeight - ReaderSettings.barHeight, 0.0F, SimplePage.viewHeight, new int[]{theme.backgroundColor & 0xFFFFFF, theme.backgroundColor}, new float[]{0.1F, 0.45F}, Shader.TileMode.CLAMP);
        bottomFadePaint.setShader(shader);
        if (titleBarBitmap != null && titleText != null) {
            textPaint.setTextSize(ReaderSettings.titleSize);
            int w = (int) textPaint.measureText(titleText);
            // Centres the title in the button; the baseline is (height - titleSize)>>1 minus
            // ascent, so a 60 px button and 24 px text with ascent -22 give 40.
            titleX = titleBarBitmap.getWidth() - w >> 1;
            titleY = (titleBarBitmap.getHeight() - ReaderSettings.titleSize >> 1) - (int) textPaint.ascent();
            titleBounds = new Rect(5, 0, titleBarBitmap.getWidth() + 5, titleBarBitmap.getHeight());
        }
        textPaint.setTextSize(ReaderSettings.labelTextSize);
        // Sample strings set fixed widths: the clock sits 9 px from the right edge, and when
        // centerAlign is not -1 the progress text sits 9 px left of the clock.
        ReaderSettings.clockX = (int) ((float) SimplePage.viewWidth - textPaint.measureText("12:34") - 9.0F);
        if (ReaderSettings.centerAlign != -1) {
            percentX = (int) ((float) ReaderSettings.clockX - textPaint.measureText("12.34%") - 9.0F);
        }

        // The bookmark icon x of the paged views; a negative value is counted from the right edge.
        if (ReaderSettings.bookmarkX >= 0) {
            curlX = ReaderSettings.bookmarkX;
        } else {
            curlX = SimplePage.viewWidth + ReaderSettings.bookmarkX;
        }

        layoutHeaderText();
        textPaint.setTextSize(this.textSize);

        // The offscreen copy for the magnifier is kept when its width still matches; otherwise it
        // is recycled and rebuilt at full view size, along with its canvas.
        if (SimplePage.overlayBuffer != null) {
            if (SimplePage.viewWidth == SimplePage.overlayBuffer.getWidth()) {
                return;
            }
            SimplePage.overlayBuffer.recycle();
            SimplePage.overlayBuffer = Bitmap.createBitmap(SimplePage.viewWidth, SimplePage.viewHeight, Bitmap.Config.RGB_565);
        } else {
            SimplePage.overlayBuffer = Bitmap.createBitmap(SimplePage.viewWidth, SimplePage.viewHeight, Bitmap.Config.RGB_565);
        }
        SimplePage.drawCanvas = new Canvas(SimplePage.overlayBuffer);
        SimplePage.drawCanvas.setDrawFilter(drawFilter);
    }

    /**
     * Cancels any running animation, records the curve's start time and schedules ticks every
     * frameInterval ms. lastFlingOffset is reset before the first tick, which comes one interval
     * later.
     */
    final void startFlingTimer() {
        if (flingTask != null) {
            cancelFling();
        }
        flingTask = new ScrollTimerTask(this);
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        flingTimer.scheduleAtFixedRate(flingTask, frameInterval, frameInterval);
        lastFlingOffset = 0;
    }

    /**
     * Stops the timer task and drops queued handler messages so no stale step arrives after a
     * stop.
     */
    public void cancelFling() {
        flinging = false;
        if (flingTask != null) {
            flingTask.cancel();
        }
        handler.removeMessages(messageId);
        flingTask = null;
    }

    /**
     * On each tick it evaluates the curve v*t - a*t*t/2 from the start time and applies only the
     * change since the previous tick. Examples: with v 3700 and a 2000, at t 0.1 s the curve is at
     * 370 - 10 = 360 px. It stops on reaching flingDistance, a bound, or maxFlingMs.
     */
    final void stepFling() {
        int currentTime;
        float elapsedSeconds;
        int targetScroll;
        int scrollDelta;
        if (flingTask != null) {
            int currentOffset = SimplePage.topOffset;
            currentTime = (int) (AnimationUtils.currentAnimationTimeMillis() - animStartTime);
            elapsedSeconds = currentTime / 1000.0F;
            int offset = Math.round((flingVelocity * elapsedSeconds - (elapsedSeconds * (flingDeceleration * elapsedSeconds)) / 2.0F) * flingDirection);
            if (flinging && Math.abs(offset) >= flingDistance) {
                offset = flingDistance * (int) flingDirection;
                cancelFling();
            }
            targetScroll = offset - lastFlingOffset;
            lastFlingOffset = offset;
            offset = currentOffset + targetScroll;
            // A clamp at either bound asks for more content in that direction, marks the edge,
            // refreshes progress and ends the animation.
            if (offset < minScroll) {
                offset = minScroll;
                dataSource.checkLoadPrevious();
                hitTop = true;
                updateProgressText();
                cancelFling();
            } else if (offset > maxScroll) {
                offset = maxScroll;
                dataSource.checkLoadNext();
                hitBottom = true;
                updateProgressText();
                cancelFling();
            }
            if (offset != SimplePage.topOffset) {
                scrollDelta = offset - SimplePage.topOffset;
                // applyScroll must run while topOffset still holds the old value, because it
                // finds the new top item at topOffset + delta.
                applyScroll(scrollDelta);
                SimplePage.topOffset = offset;
            }
            invalidate();
            // Without the distance cap, the time limit ends the animation.
            if (!flinging && currentTime >= maxFlingMs) {
                cancelFling();
            }
        }
    }

    /**
     * A negative progress from the source leaves the previous text unchanged.
     */
    final void updateProgressText() {
        if (bookState.lastVisibleLine < bookState.lines.size()) {
            float p = dataSource.getPageProgress(bookState.lastVisibleLine);
            if (p < 0.0F)
                return;
            float f = Math.round(p * 10000.0F) / 100.0F;
            progressText = String.valueOf(f) + "%";
            layoutProgressText();
        }
    }

    /**
     * Shifts the first and last visible indexes and both selection ends by delta, then recomputes
     * the bounds; a pending top hit is cleared with a repaint.
     */
    @Override
    public void setPage(int delta) {
        bookState.firstVisibleLine += delta;
        bookState.lastVisibleLine += delta;
        SimplePage.selection.left += delta;
        SimplePage.selection.right += delta;
        updateBounds();
        if (hitTop) {
            hitTop = false;
            postInvalidate();
        }
    }


    @Override
    public void turnForward() {
        updateBounds();
        if (hitBottom) {
            hitBottom = false;
            postInvalidate();
        }
    }

    /**
     * With the first item at 0 and the last at 9960 of height 40, the total is 10000 and >>4 gives
     * 625, raised to a visible height of 1800. maxScroll lets the last item, padding and header
     * band end at the bottom.
     */
    private void updateBounds() {
        if (bookState.lines != null && bookState.lines.size() > 0) {
            PageItem item = (PageItem) bookState.lines.get(bookState.lines.size() - 1);
            pageTurnThreshold = (int) (item.startY + item.height - ((PageItem) bookState.lines.get(0)).startY) >> 4;
            pageTurnThreshold = Math.max(pageTurnThreshold, lineHeight);
            maxScroll = (int) (item.startY + item.height + verticalPadding - textPaint.ascent()) + SimplePage.lastLayoutWidth - lineHeight;
            minScroll = (int) ((PageItem) bookState.lines.get(0)).startY;
        }
    }

    @Override
    public int getPageCount() {
        // Returns the first visible index clamped to the last index, or 0 when there is no list.
        return bookState.lines == null ? 0 : bookState.firstVisibleLine < bookState.lines.size() ? bookState.firstVisibleLine : bookState.lines.size() - 1;
    }

    /**
     * Returns lastVisibleLine clamped to the last index of the list.
     */
    @Override
    public int getCurrentPage() {
        return bookState.lastVisibleLine < bookState.lines.size() ? bookState.lastVisibleLine : bookState.lines.size() - 1;
    }

    /**
     * Re-lays out for a new size, text or item list. The offset jumps to the current item, so
     * currentIndex must be a valid index when lines is not null.
     */
    @Override
    public void renderPage(int width, int height, Rect padding, int textSize, int pageSpacing, Typeface tf, List lines, int currentIndex) {
        SimplePage.viewWidth = width;
        SimplePage.viewHeight = height;
        int delta = Math.round((float) Math.min(width, height) * 0.3f);
        touchArea = null;
        int a_cen_x = width / 2 - delta / 2;
        int a_cen_y = height / 2 - delta / 2;
        int b_cen_x = width / 2 + delta / 2;
        int b_cen_y = height / 2 + delta / 2;
        touchArea = new Rect(a_cen_x, a_cen_y, b_cen_x, b_cen_y);
        bookState.lines = lines;
        bookState.firstVisibleLine = currentIndex;
        textPaint.setTypeface(tf);
        initLayout(padding, textSize, pageSpacing);
        if (bookState.lines != null) {
            SimplePage.topOffset = (int) ((PageItem) bookState.lines.get(bookState.firstVisibleLine)).startY;
            updateProgressText();
            updateBounds();
            postInvalidate();
        }
    }

    /**
     * Stops and drops the timer, then releases bookState; startFlingTimer needs flingTimer.
     */
    @Override
    public void turnBackward() {
        handler.removeMessages(messageId);
        cancelFling();
        if (flingTimer != null) {
            flingTimer.cancel();
            flingTimer = null;
        }
        bookState.release();
    }

    /**
     * Rechecks whether a visible item is selected so the bookmark icon matches after a pause.
     */
    @Override
    public void pause() {
        showPageCurl = hasHighlightOnPage();
        postInvalidate();
    }

    @Override
    public void reset() {
        postInvalidate();
    }


    /**
     * Returns 1 for the centre square, 2 for the upper half below the header band, 3 for the lower
     * half above the footer bar, and -1 for the bands and for y exactly at the middle.
     */
    final int hitTestZone(int x, int y) {
        if (touchArea.contains(x, y)) {
            return 1;
        }
        int t;
        if (y > SimplePage.lastLayoutWidth && y < SimplePage.viewHeight / 2) {
            t = 2;
        } else if (y > SimplePage.viewHeight >> 1 && y < SimplePage.viewHeight - ReaderSettings.barHeight) {
            t = 3;
        } else {
            t = -1;
        }
        return t;
    }

    @Override
    public void finishPrev() {
        if (SimplePage.selectionState == -1) {
            fling(false);
        }
    }

    @Override
    public void finishNext() {
        if (SimplePage.selectionState == -1) {
            fling(true);
        }
    }

    /**
     * With a visible height of 1800 this is true while net movement is from 0 up to 5400 px;
     * scrolling above the start makes it false.
     */
    final boolean isSwipeActive() {
        return swipeDistance >= 0 && swipeDistance < swipeThreshold;
    }

    /**
     * Returns true when the call consumed the action: it clears an active selection, or while the
     * store animates it drops the selection state and hides the menu.
     */
    @Override
    public boolean tryFlip() {
        boolean flipped = true;
        if (SimplePage.selectionState == 0) {
            bookState.clearSelection(bookState.lines, SimplePage.selection);
            postInvalidate();
        } else if (ReaderController.getInstance().store.isAnimating()) {
            SimplePage.selectionState = -1;
            SimplePage.hideSelectionMenu();
        } else {
            flipped = false;
        }
        return flipped;
    }

    /**
     * Moves one visible height minus the header band at once, with no animation; any selection is
     * cleared first, even when a fling is already running.
     */
    public void fling(boolean forward) {
        bookState.clearSelection(bookState.lines, SimplePage.selection);
        if (!flinging) {
            if (bookState.lines == null) {
                return;
            }
            cancelFling();
            flinging = true;
            flingVelocity = initialVelocity;
            flingDirection = forward ? 1 : -1;
            flingDistance = lineHeight - SimplePage.lastLayoutWidth;
            // Skipped when the first visible item is the last one. A text line partly scrolled off
            // reduces the step: 1800 minus a 60 header is 1740, and an overlap of 20 gives 1720.
            if (bookState.lines.size() - 1 > bookState.firstVisibleLine) {
                PageItem item = (PageItem) bookState.lines.get(bookState.firstVisibleLine);
                int overlap = SimplePage.topOffset - (int) item.startY;
                if (!item.isImage()) {
                    flingDistance -= Math.abs(overlap);
                } else if (!forward || overlap >= (int) item.height + verticalPadding) {
                    if (overlap > 0)
                        flingDistance = Math.abs(overlap);
                } else {
                    overlap = (int) item.height - SimplePage.topOffset;
                    flingDistance = Math.abs((int) item.startY + overlap + verticalPadding);
                }
            }
            // The target is clamped to the bounds, asking for more content and marking the edge
            // hit.
            int targetScroll = SimplePage.topOffset + flingDistance * (int) flingDirection;
            if (targetScroll < minScroll) {
                targetScroll = minScroll;
                dataSource.checkLoadPrevious();
                hitTop = true;
            }
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
                dataSource.checkLoadNext();
                hitBottom = true;
            }
            int delta = targetScroll - SimplePage.topOffset;
            // Same order as in stepFling: applyScroll works from the old topOffset plus
            // delta, so the assignment comes after it.
            applyScroll(delta);
            SimplePage.topOffset = targetScroll;
            flinging = false;
            updateProgressText();
            postInvalidate();
        }
    }

    /**
     * paddingTop 1 selects a plain colour with no bitmap; otherwise the bg drawable is decoded
     * each call. The fades are rebuilt because their shaders carry the background colour, and the
     * bitmap is rescaled to the view.
     */
    @Override
    public void setBookData(ReaderTheme theme) {
        if (theme != null) {
            this.theme = theme;
            dashPaint.setColor(this.theme.textColor);
            if (this.theme.paddingTop == 1) {
                this.theme.background = null;
                this.theme.backgroundColor = -6908266;
            } else {
                this.theme.backgroundColor = 15592941;
                this.theme.background = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
            }
            Shader shader = new LinearGradient(0.0F, 0.0F, 0.0F, SimplePage.lastLayoutWidth, new int[]{this.theme.backgroundColor, this.theme.backgroundColor & 0xFFFFFF}, new float[]{0.4F, 1.0F}, Shader.TileMode.CLAMP);
            topFadePaint.setShader(shader);
            shader = new LinearGradient(0.0F, SimplePage.viewHeight - ReaderSettings.barHeight, 0.0F, SimplePage.viewHeight, new int[]{this.theme.backgroundColor & 0xFFFFFF, this.theme.backgroundColor}, new float[]{0.1F, 0.45F}, Shader.TileMode.CLAMP);
            bottomFadePaint.setShader(shader);
            if (this.theme.background != null) {
                bgMatrix.reset();
                bgMatrix.postScale(SimplePage.viewWidth / (float) this.theme.background.getWidth(), SimplePage.viewHeight / (float) this.theme.background.getHeight());
            }

            postInvalidate();
        }
    }
}
