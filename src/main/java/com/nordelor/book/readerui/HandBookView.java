/*
 * Displays a reader page between its neighbours: the left and right pages are drawn one screen
 * width to either side of the current one. A turn swaps the three page references and then uses a
 * Scroller to slide the view from the old page back to scroll offset 0. Touches go first to a
 * GestureDetector and then to the current page's own handler, while updateTouch sorts a point into
 * one of six regions and regionAt sorts one into centre, left or right. Screen size, the current
 * line list, the centre box and the touch region are static, so every instance shares and
 * overwrites them, and BookPage and SelectionController statics are read and set here too. The
 * turn-finishing methods act only when the scroller is idle and BookPage.selectionState is -1, and
 * the page setters let a controller refill the slot a turn leaves empty.
 */
package com.nordelor.book.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.Note;
import com.nordelor.book.reader.PageItem;
import com.nordelor.book.reader.ReaderController;

import java.util.Iterator;
import java.util.List;

public class HandBookView extends View implements FlipControl, PageViewer {
    public int originX;
    /**
     * Static like screenHeight, so a second view overwrites the size the first one uses; the
     * constructor and setupPage both set it.
     */
    protected static int screenWidth;
    public int originY;
    protected static int screenHeight;
    /**
     * Line items of the current page, kept in step with currentPage by the constructor,
     * layoutPages and both commit methods; the note methods below walk it as the current page's
     * lines.
     */
    protected static List bookPages;
    public int fontSize;
    public PageActionListener readerListener;

    public Paint textPaint;
    /**
     * Content text size plus line gap, set in layoutPages; with size 40 and gap 12 it is 52. It is
     * also copied into BookPage.lastLayoutWidth.
     */
    static int pageSpan;
    /**
     * Created in initPaints only when ReaderSettings.autoRefresh is on; otherwise it keeps
     * whatever value it already had and is passed on to drawContent unchanged.
     */
    protected static Paint overlayPaint;
    ReaderTheme bookData = null;
    PageTurnListener pageController;

    /**
     * leftPage is drawn at x offset -screenWidth and rightPage at +screenWidth, so scrolling the
     * view by one screen width shows a neighbour in full.
     */
    BookPage currentPage, leftPage, rightPage;
    Bitmap cacheBitmap = null, backBitmap, frontBitmap;
    private Canvas sceneCanvas, backCanvas, frontCanvas;
    private PaintFlagsDrawFilter drawFilter;
    private GestureDetector gestureDetector;

    public Paint strokePaint, fillPaint;
    Path backPath, frontPath;
    Matrix pageMatrix, frontMatrix;
    protected static int turnDirection = 0;
    private PointF touchPoint = new PointF();
    protected static boolean twoPageMode = true;
    /**
     * Square tap box centred on the screen; regionAt tests it before the left and right halves.
     */
    static Rect centerRect = null;
    /**
     * -1 when no region is set, otherwise 0 to 5 as assigned by updateTouch; isValidRegion accepts
     * only that 0 to 5 range.
     */
    static int touchRegion = -1;
    float touchX = 0, touchY = 0;
    private boolean rightSide = true;
    /**
     * Upper bound in pixels on the vertical curl offset that updateTouch derives for the side
     * regions.
     */
    private static int maxCurlOffset = 20;
    private static int curlMargin = 60;
    private static int halfDivisor = 2;
    /**
     * Evaluated once, when the class is loaded, from the screen width at that moment: a quarter of
     * it, so 270 for a width of 1080.
     */
    static int touchSlop = DisplayConfig.getScreenWidth() / 4;
    static int flipThreshold = 150;
    /**
     * While false, onTouchEvent swallows every event without handling it.
     */
    private boolean enabled = true;
    private boolean hasLeftPage = false, hasRightPage = false;
    /**
     * Any nonzero value counts as a started turn in onDraw; resetTouch sets it back to 0.
     */
    private int animState = 0;
    Scroller scroller = null;


    /**
     * Order matters here: bookData and the screen size must be set before layoutPages runs,
     * because rebuildBuffers sizes its bitmaps from the screen and reads bookData.background, and
     * initPaints must run first because layoutPages measures with textPaint and rebuildBuffers
     * uses drawFilter.
     */
    public HandBookView(Context context, PageTurnListener controller, PageActionListener listener, ReaderTheme themeData, int width, int height, Rect pageMargin, int contentSize, int contentGap, BookPage prevPage, BookPage active, BookPage nextPage, boolean selecting, Typeface customFont) {
        super(context);
        Context glide = getContext();
        this.scroller = new Scroller(glide);
        // Turns add or subtract one from this shared counter, so a new view starts it from 0.
        SelectionController.pendingLineIndex = 0;
        HandBookGestureListener detector = new HandBookGestureListener(this);
        this.gestureDetector = new GestureDetector(detector);

        // bookPages follows the current page's lines; lastVisibleLine is the last position, -1 for an
        // empty list.
        if (active != null) {
            bookPages = active.lines2;
            active.lastVisibleLine = bookPages.size() - 1;
        } else {
            bookPages = null;
        }

        twoPageMode = true;
        readerListener = listener;
        this.pageController = controller;
        SelectionController.busy = selecting;
        this.bookData = themeData;
        screenWidth = width;
        screenHeight = height;

        // For a 1080 by 1920 screen the box side is round(1080 * 0.3) = 324, giving the rectangle
        // 378,798 to 702,1122.
        int minDim = Math.min(screenWidth, screenHeight);
        int boxSize = Math.round(minDim * 0.3f);
        centerRect = new Rect(screenWidth / 2 - boxSize / 2, screenHeight / 2 - boxSize / 2, screenWidth / 2 + boxSize / 2, screenHeight / 2 + boxSize / 2);

        initPaints(customFont);
        layoutPages(pageMargin, contentSize, contentGap, prevPage, active, nextPage);
    }

    private void initPaints(Typeface customFont) {
        frontMatrix = new Matrix();
        pageMatrix=new Matrix();
        frontPath = new Path();
        backPath = new Path();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setTypeface(customFont);
        textPaint.setAntiAlias(true);


        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With autoRefresh off no new paint is made, so overlayPaint stays as earlier set, or null
        // if it was never set.
        if (ReaderSettings.autoRefresh) {
            overlayPaint = new Paint();
            overlayPaint.setColor(ReaderSettings.overlayColor);
        }
    }

    /**
     * Returns 1 inside centerRect, 2 on the left half and 3 on the right half; centerRect must
     * already exist, which the constructor ensures.
     */
    public static int regionAt(int x, int y, boolean isDrag) {
        // a tap on a side-curl region is shifted by the curl margin
        if (!isDrag) {
            // Regions 2 and 5 are the middle side bands from updateTouch, where touchX was taken
            // 60 px in from the finger; a tap there is moved 60 px right before testing. With
            // width 1080 a tap at x 500 becomes 560 and lands in the right half.
            if (2 == touchRegion || 5 == touchRegion) {
                x += curlMargin;
            }
        }

        // The centre box wins over the halves, so a tap in it never reports 2 or 3.
        if (centerRect.contains(x, y)) {
            return 1;
        } else if (x < screenWidth / 2) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * True only when the side last touched has a neighbour page with at least one line and
     * touchRegion is one of the six regions updateTouch assigns.
     */
    final boolean canFlip() {
        return hasTurnTarget() && isValidRegion();
    }

    private boolean hasTurnTarget() {
        return (rightSide && hasRightPage) || (!rightSide && hasLeftPage);
    }

    private boolean isValidRegion() {
        return -1 < touchRegion && 6 > touchRegion;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // While a scroll animation is still running, or with no current page, the event is
        // consumed and dropped so a turn cannot start on top of another.
        if (!enabled || currentPage == null || !scroller.isFinished()) {
            return true;
        }
        // The gesture detector sees every event before the page does, whether or not the page then
        // consumes it.
        gestureDetector.onTouchEvent(evt);
        int act = evt.getAction();
        boolean consumed = currentPage.handleTouchWithListener(evt, act, originX, textPaint, readerListener, 2);

        if (!consumed) {
            this.invalidate();
        }
        // Returning true in every case keeps the following moves and the release of the same
        // gesture coming to this view.
        return true;
    }

    /**
     * Index -1 draws the left page, 0 the current one and 1 the right one; any other index draws
     * nothing. bookData must be non-null, since its background is read whenever the page exists.
     */
    public void drawPage(int i, Canvas cv, Paint p) {
        switch (i) {
            case -1:
                if (leftPage != null) {
                    pageMatrix.reset();
                    if (bookData.background != null) {
                        // Stretches the background bitmap to the screen on each axis; a 540 by 960
                        // image on a 1080 by 1920 screen is scaled by 2 in both directions.
                        pageMatrix.postScale((float) screenWidth / (float) bookData.background.getWidth(), (float) screenHeight / (float) bookData.background.getHeight());
                    }
                    // The scale is applied first and the shift second, so the shift is in screen
                    // pixels and places the left page a whole screen to the left.
                    pageMatrix.postTranslate(-screenWidth, 0);
                    leftPage.drawContent(cv, p, overlayPaint, originX, originY, pageSpan, bookData, null, currentPage, pageMatrix, fontSize, i, -screenWidth);
                }
                break;

            case 0:
                if (currentPage != null) {
                    pageMatrix.reset();
                    if (bookData.background != null) {
                        pageMatrix.postScale((float) screenWidth / (float) bookData.background.getWidth(), (float) screenHeight / (float) bookData.background.getHeight());
                    }
                    // Only the current page receives the note-marker list, which onDraw empties
                    // just before this call.
                    currentPage.drawContent(cv, p, overlayPaint, originX, originY, pageSpan, bookData, SelectionController.noteMarkers, currentPage, pageMatrix, fontSize, i, 0);
                }
                break;

            case 1:
                if (rightPage != null) {
                    pageMatrix.reset();
                    if (bookData.background != null) {
                        pageMatrix.postScale((float) screenWidth / (float) bookData.background.getWidth(), (float) screenHeight / (float) bookData.background.getHeight());
                    }
                    pageMatrix.postTranslate(screenWidth, 0);
                    rightPage.drawContent(cv, p, overlayPaint, originX, originY, pageSpan, bookData, null, currentPage, pageMatrix, fontSize, i, screenWidth);
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onDraw(Canvas cv) {
        cv.setDrawFilter(drawFilter);
        int pageIndex = 0;
        int everTurned = (animState != 0) || (touchX != 0.0f) || (touchY != 0.0f) ? 1 : 0;
        if (everTurned != 0) {
            pageIndex = rightSide ? 0 : -1;
        }
        // Empties the shared marker list before the pages are drawn again.
        if (SelectionController.noteMarkers != null) {
            SelectionController.noteMarkers.clear();
        }
        if (!twoPageMode) {
            drawPage(0, cv, textPaint);
            currentPage.drawBackgroundLayer(cv, null, this);
        } else {
            drawPage(0, cv, textPaint);
            drawPage(-1, cv, textPaint);
            drawPage(1, cv, textPaint);

            // Puts the paint back to the content font size after drawing.
            textPaint.setTextSize(fontSize);
        }
    }

    /**
     * Sorts a touch into six regions by bands: the top 20% of the height gives 1 on the right or 0
     * on the left, the bottom 20% gives 3 or 4, and the middle gives 2 or 5. rightSide is true for
     * 1, 2 and 3, and touchPoint gets the corner the curl is anchored to.
     */
    void updateTouch(float tx, float ty) {
        // t is half the width and s a fifth of the height: for 1080 by 1920 these are 540 and 384,
        // so x above 540 counts as the right side.
        int t = (int) (0.5f * screenWidth);
        int s = (int) (0.2f * screenHeight);

        if (ty < s) {
            touchRegion = (tx > screenWidth - t) ? 1 : 0;
            rightSide = (touchRegion == 1) ? true : false;
            touchPoint.x = screenWidth;
            touchPoint.y = 0;
        } else if (ty > screenHeight - s) {
            touchRegion = tx > screenWidth - t ? 3 : 4;
            rightSide = (touchRegion == 3) ? true : false;
            touchPoint.x = screenWidth;
            touchPoint.y = screenHeight;
        } else {
            touchRegion = (tx > screenWidth - t) ? 2 : 5;
            rightSide = touchRegion == 2 ? true : false;

            if (touchRegion == 2 || 5 == touchRegion) {
                float h;
                // For the middle band a curl offset is half the distance from mid-height, capped
                // at maxCurlOffset. With height 1920 and y 900 the offset is (960 - 900) / 2 = 30,
                // capped to 20, so h = 1900; with y 1000 it is 20, so h = 20.
                if (ty <= screenHeight / halfDivisor) {
                    h = (screenHeight / halfDivisor - ty) / halfDivisor <= maxCurlOffset ? screenHeight - (screenHeight / halfDivisor - ty) / halfDivisor : screenHeight - maxCurlOffset;
                    touchPoint.x = screenWidth;
                    touchPoint.y = screenHeight;
                } else {
                    h = (ty - screenHeight / halfDivisor) / halfDivisor <= maxCurlOffset ? (ty - screenHeight / halfDivisor) / halfDivisor : maxCurlOffset;
                    touchPoint.x = screenWidth;
                    touchPoint.y = 0;
                }
                // touchX is the finger x minus the 60 px margin, never below 10; x 800 gives 740
                // and x 50 gives 10.
                touchX = tx - curlMargin < 10 ? 10 : tx - curlMargin;
                touchY = h;
            }
        }
    }

    /**
     * Clears the turn state so onDraw sees no turn in progress, and sets touchRegion to -1 so
     * canFlip stays false until updateTouch runs again.
     */
    final void resetTouch() {
        animState = 0;
        touchX = 0;
        touchY = 0;
        touchRegion = -1;
        frontPath.reset();
        backPath.reset();
        frontMatrix.reset();
    }

    @Override
    public void computeScroll() {
        // Called by the framework during drawing; while the scroller still has offsets the view is
        // moved and another frame is requested, so the slide runs to its end.
        if (this.scroller.computeScrollOffset()) {
            this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            this.postInvalidate();
        }
    }

    final void finishPrevTurn() {
        // This does nothing unless the last scroll has ended and BookPage.selectionState is -1, as
        // tryFlip sets it.
        if (this.scroller.isFinished() && BookPage.selectionState == -1) {
            commitPrevPage();
            // commitPrevPage sets leftPage to null after shifting, so this slide only runs if
            // leftPage is non-null again on return from it, and hasLeftPage was true.
            if (this.hasLeftPage && this.leftPage != null) {
                SelectionController.pendingLineIndex--;
                // commitPrevPage has just scrolled to 0, so dx is -screenWidth; with width 1080
                // the view jumps to x 1080, showing the old page now in the right slot, and slides
                // back to 0 over 600 ms.
                int dx = -screenWidth - getScrollX();
                this.scrollTo(screenWidth, 0);
                this.scroller.startScroll(getScrollX(), 0, dx, 0, 600);
            }
            this.invalidate();
        }
    }

    /**
     * Same as finishPrevTurn in the other direction: the pages are shifted first, then the view
     * slides from the old page to the new current one.
     */
    final void finishNextTurn() {
        if (this.scroller.isFinished() && BookPage.selectionState == -1) {
            commitNextPage();
            if (this.hasRightPage && this.rightPage != null) {
                SelectionController.pendingLineIndex++;
                // With the view at scroll 0, dx is screenWidth; the view jumps to x -1080 for
                // width 1080, where the old page now sits in the left slot, and slides to 0.
                int dx = screenWidth - getScrollX();
                this.scrollTo(-screenWidth, 0);
                this.scroller.startScroll(getScrollX(), 0, dx, 0, 600);
            }
            this.invalidate();
        }
    }

    /**
     * Shifts the three slots one step forward: the old left page's content is cleared, the current
     * page moves left and the right page becomes current. rightPage is left empty for setNextPage
     * to fill, and with no right page nothing moves.
     */
    private void commitNextPage() {
        if (this.rightPage != null) {
            if (this.leftPage != null) {
                this.leftPage.clearContent();
            }
            this.leftPage = this.currentPage;
            this.currentPage = this.rightPage;
            BookPage.lastLayoutWidth = pageSpan;
            bookPages = this.currentPage.lines2;
            // lastVisibleLine is -1 for an empty line list and 0 when there is no list.
            if (bookPages != null) {
                this.currentPage.lastVisibleLine = bookPages.size() - 1;
            } else {
                this.currentPage.lastVisibleLine = 0;
            }
            this.rightPage = null;
        }
        // The controller is told about the turn even when there was no right page to move into
        // place.
        this.pageController.turnNext();
    }

    /**
     * Mirror of commitNextPage: the old right page is cleared, the current page moves right and
     * the left page becomes current, leaving leftPage empty.
     */
    private void commitPrevPage() {
        if (this.leftPage != null) {
            if (this.rightPage != null) {
                this.rightPage.clearContent();
            }
            this.rightPage = this.currentPage;
            this.currentPage = this.leftPage;
            bookPages = this.currentPage.lines2;
            if (bookPages != null) {
                this.currentPage.lastVisibleLine = bookPages.size() - 1;
            } else {
                this.currentPage.lastVisibleLine = 0;
            }
            this.leftPage = null;
        }
        this.pageController.turnPrevious();
        // Resets the scroll before finishPrevTurn measures its slide distance from it.
        this.scrollTo(0, 0);
    }

    @Override
    public void setActivePage(BookPage page) {
        if (null == page && null != this.leftPage) {
            this.leftPage.clearContent();
        }
        this.leftPage = page;
        this.hasLeftPage = null != this.leftPage && this.leftPage.lineCount > 0;
    }

    @Override
    public void setNextPage(BookPage page) {
        if (null == page && null != this.rightPage) {
            this.rightPage.clearContent();
        }
        this.rightPage = page;
        this.hasRightPage = null != this.rightPage && this.rightPage.lineCount > 0;
    }

    @Override
    public void setPreviousPage(BookPage marker) {
        if (this.leftPage == marker || this.currentPage == marker || this.rightPage == marker) {
            this.postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.bookData.background != null) {
            this.pageMatrix.reset();
            this.pageMatrix.postScale((float) this.getWidth() / (float) this.bookData.background.getWidth(), (float) this.getHeight() / (float) this.bookData.background.getHeight());
        }
    }

    @Override
    public void setupPage(int w, int h, Rect pageMargin, int contentSize, int contentGap, Typeface customFont, BookPage prevPage, BookPage active, BookPage nextPage) {
        screenWidth = w;
        screenHeight = h;

        int minDim = Math.min(screenWidth, screenHeight);
        int boxSize = Math.round(minDim * 0.3f);
        centerRect = null;
        centerRect = new Rect(screenWidth / 2 - boxSize / 2, screenHeight / 2 - boxSize / 2, screenWidth / 2 + boxSize / 2, screenHeight / 2 + boxSize / 2);

        textPaint.setTypeface(customFont);
        layoutPages(pageMargin, contentSize, contentGap, prevPage, active, nextPage);
        postInvalidate();
    }

    /**
     * Keeps the three off-screen bitmaps at screen size. Only cacheBitmap's size is compared,
     * since all three are always created here together at the same size.
     */
    private void rebuildBuffers() {
        int height = screenHeight;

        // When the size is unchanged the existing bitmaps are kept as they are.
        if (this.cacheBitmap != null) {
            int width=this.cacheBitmap.getWidth();
            int height2=this.cacheBitmap.getHeight();
            if (width == screenWidth && height2 == height) {
                return;
            }
        }

        if(this.cacheBitmap!=null){
            this.cacheBitmap.recycle();
        }
        // RGB_565 stores two bytes per pixel without alpha; at 1080 by 1920 each bitmap is
        // 4,147,200 bytes, about 12.4 MB for the three.
        this.cacheBitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.RGB_565);
        this.frontCanvas = new Canvas(this.cacheBitmap);
        this.frontCanvas.setDrawFilter(this.drawFilter);

        if(this.backBitmap!=null){
            this.backBitmap.recycle();
        }
        this.backBitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.RGB_565);
        this.backCanvas = new Canvas(this.backBitmap);
        this.backCanvas.setDrawFilter(this.drawFilter);

        if(this.frontBitmap!=null){
            this.frontBitmap.recycle();
        }
        this.frontBitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.RGB_565);
        this.sceneCanvas = new Canvas(this.frontBitmap);
        this.sceneCanvas.setDrawFilter(this.drawFilter);


        // Runs after the bitmaps exist, handing the current page the screen height and the same
        // draw filter.
        if (this.currentPage != null) {
            this.currentPage.prepareBuffer(height, this.drawFilter);
        }

        if (this.bookData.background != null) {
            this.pageMatrix.reset();
            this.pageMatrix.postScale((float) screenWidth / (float) this.bookData.background.getWidth(), (float) screenHeight / (float) this.bookData.background.getHeight());
        }
    }

    /**
     * Applies margins, font size and line gap and takes the three pages as given; each has-page
     * flag needs a page with at least one line.
     */
    private void layoutPages(Rect pageMargin, int contentSize, int contentGap, BookPage prevPage, BookPage active, BookPage nextPage) {
        originX = pageMargin.left;
        originY = pageMargin.top;
        fontSize = contentSize;
        pageSpan = contentGap + contentSize;
        leftPage = prevPage;
        currentPage = active;
        rightPage = nextPage;
        hasLeftPage = leftPage != null && leftPage.lineCount > 0;
        hasRightPage = rightPage != null && rightPage.lineCount > 0;

        // The footer is laid out with the header text size, and the clock position below is
        // measured with the footer size, so each size must be set before its use.
        textPaint.setTextSize(ReaderSettings.headerTextSize);
        if (currentPage != null) {
            bookPages = currentPage.lines2;
            BookPage.lastLayoutWidth = pageSpan;
            // The note-marker strip that findNoteAt tests lies at the right edge of the screen.
            BookPage.viewWidth = screenWidth;
            if (bookPages != null) {
                currentPage.lastVisibleLine = bookPages.size() - 1;
            } else {
                currentPage.lastVisibleLine = 0;
            }
            currentPage.layoutFooter(textPaint);
        }

        textPaint.setTextSize(ReaderSettings.footerTextSize);
        // The sample strings stand for a clock and a percentage reading: the clock is
        // right-aligned 9 px from the screen edge, and the progress text ends 9 px left of the
        // clock.
        ReaderSettings.clockX = (int) (screenWidth - textPaint.measureText("12:34") - 9);

        // A progressX of -1 is left unchanged, so it keeps that value through every layout.
        if (ReaderSettings.progressX != -1) {
            ReaderSettings.progressX = (int) (ReaderSettings.clockX - textPaint.measureText("12.34%") - 9);
        }
        // Leaves the paint at the content size for page drawing, then resizes the buffers for the
        // current screen size.
        textPaint.setTextSize(contentSize);
        this.rebuildBuffers();
    }

    @Override
    public void animateNext() {
        finishNextTurn();
    }

    @Override
    public void animatePrev() {
        finishPrevTurn();
    }

    @Override
    public void setBookData(ReaderTheme themeData) {
        if (null != themeData) {
            this.bookData = themeData;
            if (this.bookData.background != null) {
                this.pageMatrix.reset();
                this.pageMatrix.postScale((float) screenWidth / (float) this.bookData.background.getWidth(), (float) screenHeight / (float) this.bookData.background.getHeight());
            }
            postInvalidate();
        }
    }

    @Override
    public BookPage getActivePage() {
        return this.leftPage;
    }

    @Override
    public BookPage getNextPage() {
        return this.currentPage;
    }

    @Override
    public BookPage getPreviousPage() {
        return this.rightPage;
    }

    @Override
    public void finishPrev() {
        finishPrevTurn();
    }

    @Override
    public void finishNext() {
        finishNextTurn();
    }

    @Override
    public void refresh() {
        if (this.leftPage != null) {
            this.leftPage.clearContent();
        }
        if (this.currentPage != null) {
            this.currentPage.clearContent();
        }
        if (this.rightPage != null) {
            this.rightPage.clearContent();
        }
        // The isRecycled check keeps a bitmap that was already freed from being recycled a second
        // time.
        if (this.cacheBitmap!=null&&!this.cacheBitmap.isRecycled()) {
            this.cacheBitmap.recycle();
            this.cacheBitmap = null;
        }
        if (this.backBitmap!=null&&!this.backBitmap.isRecycled()) {
            this.backBitmap.recycle();
            this.backBitmap = null;
        }
        if (this.frontBitmap!=null&&!this.frontBitmap.isRecycled()) {
            this.frontBitmap.recycle();
            this.frontBitmap = null;
        }

        if (this.currentPage != null) {
            this.currentPage.buildTitleSuffix();
        }
    }

    @Override
    public boolean tryFlip() {
        boolean result = true;

        if (BookPage.selectionState == 0) {
            this.currentPage.clearSelection(bookPages, BookPage.selection);
            this.postInvalidate();
        } else if (ReaderController.getInstance().store.isAnimating()) {
            BookPage.selectionState = -1;
            BookPage.hideSelectionMenu();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Removes the note list from every line item of the current page and of both neighbours that
     * have a line list.
     */
    public void clearAnnotations() {
        if (bookPages != null) {
            Iterator it = bookPages.iterator();
            while (it.hasNext()) {
                PageItem pag = (PageItem) it.next();
                pag.notes = null;
            }
        }

        if (this.leftPage != null) {
            if (this.leftPage.lines2 != null) {
                Iterator it = this.leftPage.lines2.iterator();
                while (it.hasNext()) {
                    PageItem pag = (PageItem) it.next();
                    pag.notes = null;
                }
            }
        }

        if (this.rightPage != null) {
            if (this.rightPage.lines2 != null) {
                Iterator it = this.rightPage.lines2.iterator();
                while (it.hasNext()) {
                    PageItem pag = (PageItem) it.next();
                    pag.notes = null;
                }
            }
        }
    }

    /**
     * Takes the note with this id off every line item of all three pages, so a note spread over
     * several lines is removed from each of them.
     */
    public void applyToAnnotations(int noteId) {
        if (bookPages != null) {
            Iterator it = bookPages.iterator();
            while (it.hasNext()) {
                PageItem pag = (PageItem) it.next();
                pag.removeNote(noteId);
            }
        }

        if (this.leftPage != null) {
            if (this.leftPage.lines2 != null) {
                Iterator it = this.leftPage.lines2.iterator();
                while (it.hasNext()) {
                    PageItem pag = (PageItem) it.next();
                    pag.removeNote(noteId);
                }
            }
        }

        if (this.rightPage != null) {
            if (this.rightPage.lines2 != null) {
                Iterator it = this.rightPage.lines2.iterator();
                while (it.hasNext()) {
                    PageItem pag = (PageItem) it.next();
                    pag.removeNote(noteId);
                }
            }
        }
    }

    /**
     * Clears the touch and turn state through resetTouch.
     */
    public void resetState() {
        resetTouch();
    }

    @Override
    public void loadPage(int reqId, String content) {
        if (bookPages != null) {
            Iterator it = bookPages.iterator();
            while (it.hasNext()) {
                PageItem pag = (PageItem) it.next();
                // Each line item is searched separately, so every line holding that note gets the
                // new text.
                Note n = pag.findNote(reqId);

                if (null != n) {
                    n.text = content;
                }
            }
        }

        if (this.leftPage != null) {
            if (this.leftPage.lines2 != null) {
                Iterator it = this.leftPage.lines2.iterator();
                while (it.hasNext()) {
                    PageItem pag = (PageItem) it.next();
                    Note n = pag.findNote(reqId);

                    if (null != n) {
                        n.text = content;
                    }
                }
            }
        }

        if (this.rightPage != null) {
            if (this.rightPage.lines2 != null) {
                Iterator it = this.rightPage.lines2.iterator();
                while (it.hasNext()) {
                    PageItem pag = (PageItem) it.next();
                    Note n = pag.findNote(reqId);

                    if (null != n) {
                        n.text = content;
                    }
                }
            }
        }
    }
}
