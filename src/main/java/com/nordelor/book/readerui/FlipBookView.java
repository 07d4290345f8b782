/*
 * Shows one book page and animates page turns as a corner curl, keeping three page slots: previous
 * (leftPage), current and next. Touches go to the gesture detector and then to the current page;
 * if the page doesn't consume one, a release decides whether to finish the turn (animateFlip) or
 * spring the corner back (startAnimation), by posting numbered messages to animHandler. On each
 * frame onDraw first runs updateCurl, which turns the corner position (touchX, touchY) into fold
 * paths, a mirror matrix and shadow gradients, then layers the pages with those clips. Page size,
 * the center rectangle, flipState and the current line list are static, so all instances share
 * them and the static getFlipZone reads them. initPages must run before drawing, because it sets
 * the text sizes and creates the offscreen bitmaps and canvases that onDraw uses.
 */
package com.nordelor.book.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.Note;
import com.nordelor.book.reader.PageItem;
import com.nordelor.book.reader.ReaderController;

import java.util.Iterator;
import java.util.List;

public class FlipBookView extends View implements FlipControl, PageViewer {
    ReaderTheme colorScheme = null;
    /**
     * Previous-page slot, drawn as page -1 and reported by hasPrevPage.
     */
    BookPage leftPage;
    BookPage currentPage;
    BookPage nextPage;
    public int originX;
    public int originY;
    protected static int pageStartY = 0;

    public int textSize;

    protected static int pageWidth;

    protected static int pageHeight;
    static int contentOffset;
    protected static List chapters;

    private final int cornerSize = 50;

    public Paint textPaint;

    public Paint pageShadowPaint;
    protected static Paint shadowPaint;

    /**
     * Scratch bitmap, drawn through pageCanvas, where the back of the curling flap is composed
     * before it is copied onto the view.
     */
    Bitmap currentBitmap = null;

    /**
     * Snapshot of the current page, redrawn while bitmapsDirty is set and mirrored onto the flap
     * when turning forward.
     */
    Bitmap backBitmap;

    /**
     * Snapshot of the previous page, drawn into nextCanvas and mirrored onto the flap when turning
     * backward.
     */
    Bitmap nextPageBitmap;

    Path frontPath;
    Path backPath;

    Matrix flipMatrix;

    Matrix bitmapMatrix;

    protected static boolean animationEnabled = true;

    private Canvas pageCanvas;

    private Canvas backCanvas;

    private Canvas nextCanvas;

    public Paint edgePaint;

    /**
     * The page corner being curled: x is always pageWidth, and y is 0 (top corner) or pageHeight
     * (bottom corner), as set by updateTouchPoint.
     */
    PointF touchPoint = new PointF();

    /**
     * Where the fold line meets the vertical edge x = touchPoint.x; computed by updateCurl.
     */
    private PointF cornerPoint = new PointF();

    /**
     * Where the fold line meets the horizontal edge y = touchPoint.y; computed by updateCurl.
     */
    private PointF pivotPoint = new PointF();

    public Paint frontShaderPaint;

    public Paint backShaderPaint;

    /**
     * Current position of the dragged corner; (0, 0) means no curl, which onDraw, updateCurl and
     * showNextPage/showPrevPage all test.
     */
    float touchX = 0, touchY = 0;

    /**
     * Destination of the corner for the finishing animation, set by animateFlip.
     */
    float targetX = 0, targetY = 0;

    /**
     * Middle tap zone: a square of 30% of the shorter page side, centered on the page.
     */
    static Rect centerRect = null;

    private boolean flipForward = true;

    /**
     * -1 when no corner is taken, otherwise 0 to 5 from updateTouchPoint: 0 and 1 top, 3 and 4
     * bottom, 2 and 5 the middle band, with 1, 2 and 3 on the right half.
     */
    static int flipState = -1;

    /**
     * Largest lift, in pixels, of the corner from the edge when a drag starts in the middle band.
     */
    static int curlLimit = 20;

    /**
     * Horizontal shift, in pixels, between the finger and the corner for middle-band drags;
     * getFlipZone and onTouchEvent add it back.
     */
    static int dragThreshold = 60;

    /**
     * Splits the page height in half for middle-band drags and scales the lift down by the same
     * factor.
     */
    static int divisor = 2;
    PageAnimHandler animHandler;

    /**
     * When set, onDraw redraws both page snapshots before composing the frame.
     */
    boolean bitmapsDirty = true;
    boolean touchEnabled = true;
    boolean hasPrevPage = false;
    boolean hasNextPage = false;
    public PageActionListener bookListener;
    PageTurnListener bookController;
    boolean dragging = false;
    float velocityX = 0.0f;
    float velocityY = 0.0f;
    private PaintFlagsDrawFilter drawFilter;
    private GestureDetector gestureDetector;
    boolean resetPending = false;
    /**
     * Compared with backwardDragState (-1) and forwardDragState (1); 0 means idle, and together
     * with a zero corner position it marks no curl.
     */
    int dragState = 0;
    int pageIndex = 0;
    int backwardDragState = -1;
    int forwardDragState = 1;

    /**
     * Builds the view with the three page slots and the listeners, then sizes the center zone,
     * paints, text and bitmaps.
     */
    public FlipBookView(Context context, PageTurnListener listener, PageActionListener listener1, ReaderTheme theme, int width, int height, Rect rect, int textSz, int contentOffset, BookPage prevPage, BookPage currPage, BookPage nextPageRef, boolean buffered,Typeface typeface) {
        super(context);

        // animHandler gets the main looper, so the flip messages posted below are handled on the
        // UI thread.
        Looper looper = Looper.getMainLooper();
        animHandler = new PageAnimHandler(this, looper);
        SelectionController.pendingLineIndex = 0;
        FlipBookGestureListener gestureListener = new FlipBookGestureListener(this);
        gestureDetector = new GestureDetector(gestureListener);
        if (currPage != null) {
            chapters = currPage.lines2;
            // An empty line list gives lastVisibleLine -1.
            currPage.lastVisibleLine = FlipBookView.chapters.size() - 1;
        } else {
            chapters = null;
        }

        animationEnabled = true;

        bookListener = listener1;
        bookController = listener;
        SelectionController.busy = buffered;

        colorScheme = theme;

        pageWidth = width;
        pageHeight = height;

        // Example: a 1080x1920 page gives centerSize 324 and a center rectangle of (378, 798, 702,
        // 1122).
        int centerSize = Math.round(0.3f * Math.min(pageWidth, pageHeight));
        int left = pageWidth / 2 - centerSize / 2;
        int top = pageHeight / 2 - centerSize / 2;
        int right = pageWidth / 2 + centerSize / 2;
        int bottom = pageHeight / 2 + centerSize / 2;
        centerRect = new Rect(left, top, right, bottom);

        initPaints(typeface);

        initPages(rect, textSz, contentOffset, prevPage, currPage, nextPageRef);
    }

    /**
     * Creates the matrices, paths and paints shared by all drawing; it must run before initPages,
     * which sets sizes on textPaint.
     */
    private void initPaints(Typeface typeface) {
        flipMatrix = new Matrix();
        bitmapMatrix = new Matrix();
        frontPath = new Path();
        backPath = new Path();
        // The draw filter turns on antialiasing and bitmap filtering for every canvas that gets
        // it, including the offscreen ones.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setColor(Color.BLACK);
        edgePaint.setStrokeWidth(3.0f);
        edgePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);
        pageShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // shadowPaint is static and is created only when autoRefresh is on; otherwise drawContent
        // receives whatever was stored before, possibly null.
        if (ReaderSettings.autoRefresh) {
            shadowPaint = new Paint();
            shadowPaint.setColor(ReaderSettings.overlayColor);
        }
    }

    /**
     * True only when a page exists in the turn direction and a corner has been taken.
     */
    final boolean isFlipAllowed() {
        return hasTargetPage() && isTouchInFlipZone();
    }

    /**
     * flipForward, set by updateTouchPoint, chooses which neighbour has to exist.
     */
    final boolean hasTargetPage() {
        return (flipForward && hasNextPage) || (!flipForward && hasPrevPage);
    }

    /**
     * Accepts flipState values 0 to 5; -1 means no corner was taken.
     */
    final boolean isTouchInFlipZone() {
        return -1 < flipState && 6 > flipState;
    }

    /**
     * Returns 1 for the center square, 3 for the right half and 2 for the rest of the left half.
     */
    public static int getFlipZone(int x, int y, boolean compensated) {
        int zone = 2;
        int effectiveX = x;
        // Middle-band drags store the corner dragThreshold pixels left of the finger, so the shift
        // is added back unless the caller has compensated already.
        if (!compensated && (2 == flipState || 5 == flipState)) {
            effectiveX = x + dragThreshold;
        }

        // The center test comes first, so a point in the center square returns 1 even on the right
        // half.
        if (centerRect.contains(effectiveX, y)) {
            zone = 1;
        } else if (effectiveX >= pageWidth / 2) {
            zone = 3;
        }
        return zone;
    }

    /**
     * Always returns true, so the view consumes every touch; nothing happens while touchEnabled is
     * false or no current page is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled && currentPage != null) {
            // The gesture detector sees every event first, so its listener can change the drag
            // state before the release is judged.
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The current page gets the event next; if it handles it, the flip logic and the
            // invalidate below are skipped.
            if (!currentPage.handleTouchWithListener(event, action, originX, textPaint, bookListener, 0)) {
                // Only a release (ACTION_UP 1) or cancel (ACTION_CANCEL 3) settles a curl, and
                // only when a target page exists, no drag is flagged and a corner is taken.
                if ((action == 1 || action == 3) && hasTargetPage() && !dragging && isTouchInFlipZone()) {
                    if (animationEnabled && SelectionController.selectionState != 0) {
                        // A release in the center square with no animation queued drops the curl
                        // at once; compensated is true, so the raw finger x is tested.
                        if (getFlipZone(x, y, true) == 1 && !hasPendingAnimation()) {
                            resetFlip();
                        } else {
                            // Forward curl: if the corner is still right of mid-page it springs
                            // back, otherwise the turn completes. For middle-band drags
                            // dragThreshold is added back first; e.g. width 1080, touchX 500 gives
                            // 560 > 540, so it springs back.
                            if (forwardDragState == dragState) {
                                if (2 == flipState) {
                                    if (touchX + dragThreshold > 0.5f * pageWidth) {
                                        startAnimation((int) touchX, (int) touchY);
                                    } else {
                                        animateFlip(true);
                                    }
                                } else {
                                    if (touchX > 0.5f * pageWidth) {
                                        startAnimation((int) touchX, (int) touchY);
                                    } else {
                                        animateFlip(true);
                                    }
                                }
                            } else if (backwardDragState == dragState) {
                                // Backward curl is the mirror case: a corner right of mid-page
                                // completes the turn to the previous page, one left of it springs
                                // back.
                                if (5 == flipState) {
                                    if (touchX + dragThreshold > 0.5f * pageWidth) {
                                        animateFlip(false);
                                    } else {
                                        startAnimation((int) touchX, (int) touchY);
                                    }
                                } else {
                                    if (touchX > 0.5f * pageWidth) {
                                        animateFlip(false);
                                    } else {
                                        startAnimation((int) touchX, (int) touchY);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs for every event the page did not consume, so the curl follows the finger.
                invalidate();
            }
        }
        return true;
    }

    /**
     * which is 1 for the next page, 0 for the current one and -1 for the previous; other values
     * draw nothing.
     */
    public void drawPage(int which, Canvas canvas, Paint paint) {
        switch (which) {
            case 1:
                // Next (forward)
                if (nextPage != null) {
                    nextPage.drawContent(canvas, paint, shadowPaint, originX, originY, contentOffset, colorScheme, null, currentPage, bitmapMatrix, textSize, which, 0);
                }
                break;

            case 0:
                // Current
                if (currentPage != null) {
                    // Only the current page receives the note-marker list, so markers are
                    // collected for that page alone.
                    currentPage.drawContent(canvas, paint, shadowPaint, originX, originY, contentOffset, colorScheme, SelectionController.noteMarkers, currentPage, bitmapMatrix, textSize, which, 0);
                }
                break;

            case -1:
                // Prev (backward)
                if (leftPage != null) {
                    leftPage.drawContent(canvas, paint, shadowPaint, originX, originY, contentOffset, colorScheme, null, currentPage, bitmapMatrix, textSize, which, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Layers a frame: the base page, the page revealed inside frontPath with its shadow, then the
     * mirrored flap inside backPath. Forward turns show current and then next; backward turns show
     * previous and then current.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        updateCurl();
        boolean isCurling;
        // No curl is in progress when dragState is 0 and the corner sits at (0, 0); then every
        // layer below except the base page is skipped.
        if (dragState == 0 && touchX == 0 && touchY == 0) {
            isCurling = false;
        } else {
            isCurling = true;
        }

        int behind = 0;
        if (isCurling) {
            if (flipForward) {
                behind = 0;
            } else {
                behind = -1;
            }
        }

        int front = -2;
        if (isCurling) {
            if (flipForward) {
                front = 1;
            } else {
                front = 0;
            }
        }

        int bottom = -2;
        if (isCurling) {
            if (flipForward) {
                bottom = 0;
            } else {
                bottom = -1;
            }
        }

        // The flap bitmap is the snapshot of the page being turned: backBitmap (current) going
        // forward, nextPageBitmap (previous) going backward.
        Bitmap bitmap = null;
        if (isCurling) {
            if (flipForward) {
                bitmap = backBitmap;
            } else {
                bitmap = nextPageBitmap;
            }
        }

        // The marker list is emptied on every frame, so after drawing it holds only what this
        // frame's current-page draw added.
        if (SelectionController.noteMarkers != null) {
            SelectionController.noteMarkers.clear();
        }

        // With animation off, only the current page and its background layer are drawn, without
        // any curl layers.
        if (!animationEnabled) {
            drawPage(0, canvas, textPaint);
            currentPage.drawBackgroundLayer(canvas, this, null);
            return;
        }

        if (behind == -2) {
            behind = 0;
        }

        // Refreshes the snapshots: backCanvas gets the current page and nextCanvas the previous
        // one.
        if (bitmapsDirty) {
            drawPage(0, backCanvas, textPaint);
            drawPage(-1, nextCanvas, textPaint);
        }

        if (behind == 0) {
            drawPage(0, canvas, textPaint);
        } else {
            drawPage(-1, canvas, textPaint);
        }

        textPaint.setTextSize(textSize);

        // Inside frontPath, the page being revealed is drawn: next when going forward, current
        // when going backward (the base layer there is the previous page).
        if (front != -2) {
            canvas.save();
            canvas.clipPath(frontPath);
            if (1 == front) {
                drawPage(1, canvas, textPaint);
            } else if (behind != 0) {
                drawPage(0, canvas, textPaint);
            }
            canvas.restore();
        }

        // The front gradient darkens the revealed area next to the fold; resetFlip clears this
        // shader so the step is skipped.
        if (frontShaderPaint.getShader() != null) {
            canvas.save();
            canvas.clipPath(frontPath);
            canvas.drawPaint(frontShaderPaint);
            canvas.restore();
        }

        // The flap is built offscreen: the snapshot is mirrored across the fold by flipMatrix into
        // currentBitmap, clipped to backPath.
        if (flipState != -1 && bottom != -2) {
            pageCanvas.save();

            pageCanvas.clipPath(backPath);

            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    pageCanvas.drawBitmap(bitmap, flipMatrix, pageShadowPaint);
                }
            }

            // A shadowColor wash on top tints the back of the flap, still inside the backPath
            // clip.
            pageCanvas.drawColor(colorScheme.shadowColor);

            pageCanvas.restore();

            // The view canvas keeps this clip for the rest of the frame, so the flap bitmap and
            // its gradient land only inside backPath.
            canvas.clipPath(backPath);

            if (currentBitmap != null) {
                if (!currentBitmap.isRecycled()) {
                    canvas.drawBitmap(currentBitmap, 0.0f, 0.0f, edgePaint);
                }
            }

            if (backShaderPaint.getShader() != null) {
                canvas.drawPaint(backShaderPaint);
            }
        }
    }

    /**
     * Derives the curl geometry from the corner (touchPoint) and its dragged position (touchX,
     * touchY): the fold line, the mirror matrix, the two shadow gradients, and frontPath/backPath
     * with rounded fold ends.
     */
    private void updateCurl() {
        float deltaX = 0;
        float deltaY = 0;
        // Keeps touchY off the bottom edge, so for a bottom corner touchY - touchPoint.y, the
        // divisor in computeCurveY, never becomes 0.
        if (Math.round(touchY) == pageHeight || Math.round(touchY) == pageHeight - 1) {
            touchY = (pageHeight - 2);
        }

        // With either coordinate at 0 the paths, matrix and shaders keep their last values;
        // resetFlip clears them.
        if (touchX != 0 && touchY != 0) {
            cornerPoint.x = touchPoint.x;
            // cornerPoint and pivotPoint are the fold line's crossings with the page's vertical
            // and horizontal edges through the corner. Example: corner (1000, 0), drag (800, 100)
            // gives cornerPoint (1000, 250) and pivotPoint (875, 0).
            cornerPoint.y = computeCurveY(cornerPoint.x, touchX, touchY, touchPoint.x, touchPoint.y);

            pivotPoint.y = touchPoint.y;
            pivotPoint.x = computeCurveX(pivotPoint.y, touchX, touchY, touchPoint.x, touchPoint.y);

            // The matrix reflects across the fold: move the midpoint of drag and corner to the
            // origin, rotate the drag direction onto the x axis, mirror x, then undo the rotation
            // and the move.
            flipMatrix.reset();

            float midX = (touchX + touchPoint.x) / 2;
            float midY = (touchY + touchPoint.y) / 2;
            deltaX = touchX - touchPoint.x;
            deltaY = touchY - touchPoint.y;
            double angle = Math.atan(deltaY / deltaX);


            float anglePercent = (float) (angle * 180 / Math.PI);
            flipMatrix.postTranslate(-midX, -midY);
            flipMatrix.postRotate(-anglePercent);
            flipMatrix.postScale(-1, 1);
            flipMatrix.postRotate(anglePercent);
            flipMatrix.postTranslate(midX, midY);

            // Distance between the dragged point and the corner; it sets the shadow width (up to
            // 55) and the rounding at the fold ends (up to 20). Example: 60 px gives 30 and 10.
            float distFromTouchToPivot = (float) Math.sqrt(
                    (touchPoint.x - touchX)
                            * (touchPoint.x - touchX)
                            + (touchPoint.y - touchY) *
                            (touchPoint.y - touchY));
            float offsetTopCurl;
            float curlOffset;

            // Shadow width and curl offset grow with the drag distance up to fixed limits
            if (distFromTouchToPivot / 2 < 55) {
                offsetTopCurl = distFromTouchToPivot / 2;
            } else {
                offsetTopCurl = 55;
            }
            if (distFromTouchToPivot / 6 < 20) {
                curlOffset = distFromTouchToPivot / 6;
            } else {
                curlOffset = 20;
            }

            float otherMidX;
            float otherMidY;
            float verticalFoldX;
            float horizontalMidY;
            float horizontalMidX;
            float horizontalCtrlY;
            float horizontalCtrlX;
            float horizontalBackCtrlY;
            float horizontalBackCtrlX;
            float horizontalEdgeY;
            float horizontalEdgeX;
            float horizontalFoldY;
            float horizontalFoldX;
            float verticalBackCtrlY;
            float verticalBackCtrlX;
            float verticalEdgeY;
            float verticalEdgeX;
            float verticalFoldY;
            float shadeStartY;
            float shadeStartX;
            float verticalMidY;
            float verticalMidX;
            float verticalCtrlX;
            float verticalCtrlY;
            // Corner at the top edge of the page
            if (touchPoint.y == 0) {
                // The fold ends on the two edges are moved in by curlOffset, giving the edge
                // points where the curves start and the fold points on the flap.
                verticalEdgeY = cornerPoint.y + ((cornerPoint.y - touchY) * (pivotPoint.x - touchX)
                        / (cornerPoint.x - touchX) + touchY) * curlOffset / (touchPoint.x - pivotPoint.x);
                horizontalEdgeX = pivotPoint.x - curlOffset * (cornerPoint.y - touchPoint.y) / (touchPoint.x - touchX);

                // Clamp: the horizontal edge point may not pass half the corner-to-pivot distance
                // beyond the pivot; past that the flap point becomes the midpoint between the drag
                // and the pivot.
                if (horizontalEdgeX < pivotPoint.x - (touchPoint.x - pivotPoint.x) / 2) {
                    horizontalFoldX = (touchX + pivotPoint.x) / 2;
                    horizontalFoldY = (touchY + pivotPoint.y) / 2;
                    horizontalEdgeX = pivotPoint.x - (touchPoint.x - pivotPoint.x) / 2;
                } else {
                    horizontalFoldX = pivotPoint.x - (pivotPoint.x - horizontalEdgeX)
                            * (pivotPoint.x - touchX)
                            / (touchPoint.x - pivotPoint.x);
                    horizontalFoldY = pivotPoint.y - (pivotPoint.x - horizontalEdgeX)
                            * (pivotPoint.y - touchY)
                            / (touchPoint.x - pivotPoint.x);
                }

                horizontalEdgeY = touchPoint.y;
                horizontalBackCtrlX = (pivotPoint.x + horizontalFoldX) / 2;
                horizontalBackCtrlY = (pivotPoint.y + horizontalFoldY) / 2;
                horizontalCtrlX = (pivotPoint.x + horizontalEdgeX) / 2;
                horizontalCtrlY = touchPoint.y;
                horizontalMidX = (horizontalBackCtrlX + horizontalCtrlX) / 2;
                horizontalMidY = (horizontalBackCtrlY + horizontalCtrlY) / 2;

                // For a top corner, y grows away from the corner, so the vertical edge point is
                // capped from above.
                if (verticalEdgeY > cornerPoint.y + (cornerPoint.y - touchPoint.y) / 2) {
                    verticalFoldX = (touchX + cornerPoint.x) / 2;
                    verticalFoldY = (touchY + cornerPoint.y) / 2;
                    verticalEdgeY = cornerPoint.y + (cornerPoint.y - touchPoint.y) / 2;
                } else {
                    verticalFoldX = cornerPoint.x
                            - (verticalEdgeY - cornerPoint.y)
                            * (cornerPoint.x - touchX)
                            / (cornerPoint.y - touchPoint.y);
                    verticalFoldY = cornerPoint.y
                            - (verticalEdgeY - cornerPoint.y)
                            * (cornerPoint.y - touchY)
                            / (cornerPoint.y - touchPoint.y);
                }

                verticalEdgeX = touchPoint.x;
                verticalBackCtrlX = (cornerPoint.x + verticalFoldX) / 2;
                verticalBackCtrlY = (cornerPoint.y + verticalFoldY) / 2;
                verticalCtrlX = touchPoint.x;
                verticalCtrlY = (cornerPoint.y + verticalEdgeY) / 2;
                otherMidX = (verticalBackCtrlX + verticalCtrlX) / 2;
                otherMidY = (verticalBackCtrlY + verticalCtrlY) / 2;

                // Shading for a top corner starts at the midpoint of the horizontal curve; the
                // bottom-corner branch starts it at the vertical curve instead.
                shadeStartY = horizontalMidY;
                shadeStartX = horizontalMidX;
                verticalMidY = otherMidY;
                verticalMidX = otherMidX;
            } else {
                // Bottom corner: the same construction with signs reversed; the vertical edge
                // point is bounded from below because it lies above the corner.
                horizontalEdgeX = pivotPoint.x - (touchPoint.x - ((cornerPoint.y - pivotPoint.y)
                        * (touchX - pivotPoint.x)
                        / (touchY - pivotPoint.y) + pivotPoint.x)) * curlOffset
                        / (touchPoint.y - cornerPoint.y);
                verticalEdgeY = cornerPoint.y - curlOffset * (touchPoint.x - pivotPoint.x)
                        / (touchPoint.y - touchY);

                if (horizontalEdgeX < pivotPoint.x - (touchPoint.x - pivotPoint.x) / 2) {
                    horizontalFoldX = (touchX + pivotPoint.x) / 2;
                    horizontalFoldY = (touchY + pivotPoint.y) / 2;
                    horizontalEdgeX = pivotPoint.x - (touchPoint.x - pivotPoint.x) / 2;
                } else {
                    horizontalFoldX = pivotPoint.x - (pivotPoint.x - horizontalEdgeX) * (pivotPoint.x - touchX) / (touchPoint.x - pivotPoint.x);
                    horizontalFoldY = pivotPoint.y - (pivotPoint.x - horizontalEdgeX) * (pivotPoint.y - touchY) / (touchPoint.x - pivotPoint.x);
                }

                horizontalEdgeY = touchPoint.y;
                horizontalBackCtrlX = (pivotPoint.x + horizontalFoldX) / 2;
                horizontalBackCtrlY = (pivotPoint.y + horizontalFoldY) / 2;
                horizontalCtrlX = (pivotPoint.x + horizontalEdgeX) / 2;
                horizontalCtrlY = touchPoint.y;
                horizontalMidX = (horizontalBackCtrlX + horizontalCtrlX) / 2;
                horizontalMidY = (horizontalBackCtrlY + horizontalCtrlY) / 2;

                // For a bottom corner the vertical bound is a lower bound; values below it take
                // the midpoint fallback.
                if (verticalEdgeY < cornerPoint.y + (cornerPoint.y - touchPoint.y) / 2) {
                    verticalFoldX = (touchX + cornerPoint.x) / 2;
                    verticalFoldY = (touchY + cornerPoint.y) / 2;
                    verticalEdgeY = cornerPoint.y + (cornerPoint.y - touchPoint.y) / 2;
                } else {
                    verticalFoldX = cornerPoint.x
                            - (verticalEdgeY - cornerPoint.y)
                            * (cornerPoint.x - touchX)
                            / (cornerPoint.y - touchPoint.y);
                    verticalFoldY = cornerPoint.y
                            - (verticalEdgeY - cornerPoint.y)
                            * (cornerPoint.y - touchY)
                            / (cornerPoint.y - touchPoint.y);
                }

                verticalEdgeX = touchPoint.x;
                verticalBackCtrlX = (cornerPoint.x + verticalFoldX) / 2;
                verticalBackCtrlY = (cornerPoint.y + verticalFoldY) / 2;
                verticalCtrlX = touchPoint.x;
                verticalCtrlY = (cornerPoint.y + verticalEdgeY) / 2;
                shadeStartX = (verticalBackCtrlX + verticalCtrlX) / 2;
                shadeStartY = (verticalBackCtrlY + verticalCtrlY) / 2;

                verticalMidY = shadeStartY;
                verticalMidX = shadeStartX;
                otherMidY = horizontalMidY;
                otherMidX = horizontalMidX;
            }

            // Splits the shadow width into x and y parts perpendicular to the line between the two
            // curve midpoints, so shadeDx² + shadeDy² = offsetTopCurl².
            float shadeDx = (float) Math.sqrt(offsetTopCurl * offsetTopCurl
                    / (1 + (otherMidX - shadeStartX) * (otherMidX - shadeStartX)
                    / (otherMidY - shadeStartY) / (otherMidY - shadeStartY)));
            float shadeDy = (float) Math.sqrt(offsetTopCurl * offsetTopCurl - shadeDx * shadeDx);
            float frontShadeEndY;
            float backShadeEndY;
            float backShadeEndX;
            float frontShadeEndX;
            // The front gradient points to one side of the fold and the back gradient to the
            // other; the y sign flips between top and bottom corners.
            if (touchPoint.y == 0) {
                frontShadeEndY = shadeStartY - shadeDy;
                backShadeEndY = shadeStartY + shadeDy;
                backShadeEndX = shadeStartX - shadeDx;
                frontShadeEndX = shadeStartX + shadeDx;
            } else {
                frontShadeEndY = shadeStartY + shadeDy;
                backShadeEndY = shadeStartY - shadeDy;
                backShadeEndX = shadeStartX - shadeDx;
                frontShadeEndX = shadeStartX + shadeDx;
            }

            // Each gradient runs from menuColor at the fold to offset at the shadow width, and
            // CLAMP holds the end color beyond that.
            LinearGradient gradient = new LinearGradient(shadeStartX, shadeStartY, frontShadeEndX, frontShadeEndY, new int[]{colorScheme.menuColor, colorScheme.offset}, null, Shader.TileMode.CLAMP);
            LinearGradient backGradient = new LinearGradient(shadeStartX, shadeStartY, backShadeEndX, backShadeEndY, new int[]{colorScheme.menuColor, colorScheme.offset}, null, Shader.TileMode.CLAMP);
            frontShaderPaint.setShader(gradient);
            backShaderPaint.setShader(backGradient);

            // frontPath outlines the area uncovered by the flap: from the corner along the
            // horizontal edge, a curve into the fold, across it, a curve to the vertical edge, and
            // back to the corner.
            frontPath.reset();
            frontPath.moveTo(touchPoint.x, touchPoint.y);
            frontPath.lineTo(horizontalEdgeX, horizontalEdgeY);
            frontPath.quadTo(horizontalCtrlX, horizontalCtrlY, horizontalMidX, horizontalMidY);
            frontPath.lineTo(verticalMidX, verticalMidY);
            frontPath.quadTo(verticalCtrlX, verticalCtrlY, verticalEdgeX, verticalEdgeY);
            frontPath.lineTo(touchPoint.x, touchPoint.y);
            frontPath.setLastPoint(touchPoint.x, touchPoint.y);

            // backPath outlines the flap itself, from the dragged point to the two fold points
            // with curves between them.
            backPath.reset();
            backPath.moveTo(touchX, touchY);
            backPath.lineTo(horizontalFoldX, horizontalFoldY);
            backPath.quadTo(horizontalBackCtrlX, horizontalBackCtrlY, horizontalMidX, horizontalMidY);
            backPath.lineTo(verticalMidX, verticalMidY);
            backPath.quadTo(verticalBackCtrlX, verticalBackCtrlY, verticalFoldX, verticalFoldY);
            backPath.lineTo(touchX, touchY);
            backPath.setLastPoint(touchX, touchY);
        }
    }

    /**
     * Returns the x where the perpendicular bisector of the dragged point (second and third
     * arguments) and the corner (last two) crosses the horizontal line at the first argument; that
     * point is equally far from both.
     */
    private float computeCurveX(float touchY, float touchX, float toucY, float bitmapWidth, float bitmapHeight) {
        return ((touchX + bitmapWidth) + (toucY - bitmapHeight)
                * (2 * touchY - toucY - bitmapHeight) /
                (bitmapWidth - touchX)) / 2;
    }

    /**
     * Returns the y where the same bisector crosses the vertical line at the first argument; the
     * third argument minus the last is the divisor, which updateCurl keeps nonzero.
     */
    private float computeCurveY(float touchY, float touchX, float toucY, float bitmapWidth, float bitmapHeight) {
        return ((toucY + bitmapHeight) + (bitmapWidth - touchX)
                * (2 * touchY - touchX - bitmapWidth)
                / (toucY - bitmapHeight)) / 2;
    }

    /**
     * Chooses the corner and direction from where a drag starts: the right half turns forward, the
     * left half backward. The top and bottom fifths pick that corner; the middle band places the
     * corner near an edge itself.
     */
    void updateTouchPoint(float x, float y) {
        int leftM = (int) (pageWidth * 0.5f);
        int topM = (int) (pageHeight * 0.2f);
        // Top and bottom bands only set flipState and touchPoint; touchX and touchY stay as they
        // are.
        if (y < topM) {
            flipState = x > pageWidth - leftM ? 1 : 0;
            if (flipState != 1) {
                flipForward = false;
            } else {
                flipForward = true;
            }

            touchPoint.x = pageWidth;
            touchPoint.y = 0;
        } else if (y > pageHeight - topM) {
            flipState = x > pageWidth - leftM ? 3 : 4;
            if (flipState != 3) {
                flipForward = false;
            } else {
                flipForward = true;
            }

            touchPoint.x = pageWidth;
            touchPoint.y = pageHeight;
        } else {
            // Middle band: the corner is set at once to a point just off one edge, so the curl
            // appears without an initial drag.
            flipState = x > pageWidth - leftM ? 2 : 5;
            if (flipState != 2) {
                flipForward = false;
            } else {
                flipForward = true;
            }

            if (flipState == 2 || 5 == flipState) {
                float yOffset;
                float xOffset;
                // A touch in the upper half curls the bottom corner and a touch in the lower half
                // the top one, lifted by half the distance from mid-height up to curlLimit.
                // Example: height 1000, y 490 gives touchY 995; y 400 gives 980.
                if (y <= pageHeight / divisor) {
                    xOffset = pageHeight / divisor - y;
                    if (xOffset / divisor <= curlLimit) {
                        yOffset = xOffset / divisor;
                        yOffset = pageHeight - yOffset;
                    } else {
                        yOffset = pageHeight - curlLimit;
                    }

                    touchPoint.x = pageWidth;
                    touchPoint.y = pageHeight;

                } else {
                    xOffset = y - pageHeight / divisor;
                    if (xOffset / divisor <= curlLimit) {
                        yOffset = xOffset / divisor;
                    } else {
                        yOffset = curlLimit;
                    }

                    touchPoint.x = pageWidth;
                    touchPoint.y = 0;
                }

                // The corner sits dragThreshold pixels left of the finger but never left of x =
                // 10.
                touchX = x - dragThreshold;
                if (touchX < 10) {
                    touchX = 10;
                }
                touchY = yOffset;
            }
        }

    }

    /**
     * Completes a turn by sending the corner to a target and posting message 1; with no page in
     * that direction the curl is reset instead.
     */
    void animateFlip(boolean forward) {
        if (forward) {
            if (hasNextPage) {
                // Going forward the target is 1.6 page widths left of the origin and 57 px from
                // the curled edge, so the flap ends off the page.
                targetX = (-1.6f * pageWidth);
                if (touchPoint.y == 0) {
                    targetY = (57);
                } else {
                    targetY = (touchPoint.y - 57);
                }
                // Removing first keeps at most one message 1 queued.
                animHandler.removeMessages(1);
                animHandler.sendEmptyMessage(1);
            } else {
                resetFlip();
            }
        } else {
            if (hasPrevPage) {
                targetX = (pageWidth);
                // Going backward the target is the right edge: top or bottom by corner, and for
                // the middle band by which half touchY is in.
                if (2 == flipState || 5 == flipState) {
                    targetY = (touchY > pageHeight / 2 ? pageHeight : 0);
                } else if (flipState != 1 && flipState != 0) {
                    targetY = (pageHeight);
                } else {
                    targetY = (0);
                }

                animHandler.removeMessages(1);
                animHandler.sendEmptyMessage(1);
            } else {
                resetFlip();
            }
        }

    }

    /**
     * Springs the corner back by posting message 3; the step size is set here unless velocityX
     * already holds a value, which is then kept.
     */
    private void startAnimation(int x, int y) {
        // Each step is a quarter of the remaining distance. Example: width 1080, forward release
        // at x 700 gives velocityX 95.
        if (velocityX == 0) {
            float dispX = 0;
            if (5 == flipState) {
                // Forward cancels head to the right edge, backward ones to x = 0; for the middle
                // band dragThreshold is subtracted again.
                dispX = backwardDragState == dragState ? -x - dragThreshold : pageWidth - x;
            } else {
                dispX = backwardDragState == dragState ? -x : pageWidth - x;
            }
            velocityX = 1.0f * dispX / 4.0f;

            float dispY;
            if (2 == flipState || 5 == flipState) {
                dispY = y < (pageHeight / 2) ? -y : pageHeight - y;
            } else {
                if (flipState != 1 && flipState != 0) {
                    dispY = pageHeight - y;
                } else {
                    dispY = -y;
                }
            }
            velocityY = 1.0f * dispY / 4.0f;
        }
        // Removing first keeps at most one message 3 queued.
        animHandler.removeMessages(3);
        animHandler.sendEmptyMessage(3);
    }

    /**
     * Returns to the idle state: touch enabled, no corner, zero velocity, empty paths and no
     * shaders, so onDraw draws only the base page. resetPending is set for code outside this view.
     */
    final void resetFlip() {
        touchEnabled = true;
        resetPending = true;
        dragState = 0;
        touchX = 0;
        touchY = 0;
        targetX = 0;
        targetY = 0;
        velocityX = 0;
        velocityY = 0;
        flipState = -1;
        dragging = false;
        frontPath.reset();
        backPath.reset();
        flipMatrix.reset();
        backShaderPaint.setShader(null);
        frontShaderPaint.setShader(null);
    }

    @Override
    public void setActivePage(BookPage newLeftPage) {
        if (newLeftPage == null && leftPage != null) {
            leftPage.clearContent();
        }

        leftPage = newLeftPage;
        // A page with no lines counts as missing, so no backward turn can start.
        hasPrevPage = (leftPage != null && leftPage.lineCount > 0);
    }

    @Override
    public void setNextPage(BookPage nextUp) {
        if (nextUp == null && nextPage != null) {
            nextPage.clearContent();
        }

        nextPage = nextUp;
        hasNextPage = nextPage != null && nextPage.lineCount > 0;
    }

    @Override
    public void setPreviousPage(BookPage pageToDisplay) {
        // Redraws only when the page passed in is one of the three slots; postInvalidate works
        // from any thread.
        if (leftPage == pageToDisplay || currentPage == pageToDisplay || nextPage == pageToDisplay) {
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Scales the background bitmap to the view's size; bitmapMatrix is passed to every
        // drawContent call.
        if (colorScheme.background != null) {
            bitmapMatrix.reset();
            bitmapMatrix.postScale(1.0f * getWidth() / colorScheme.background.getWidth(), 1.0f * getHeight() / colorScheme.background.getHeight());
        }
    }

    @Override
    public void setupPage(int nextX, int nextY, Rect rect, int textSz, int marginTop, Typeface typeface, BookPage currentPh, BookPage currentDup, BookPage currentPh2) {
        // Applies a new page size and typeface: recomputes the center zone and reruns initPages,
        // which also resizes the bitmaps.
        pageWidth = nextX;
        pageHeight = nextY;
        int centerSize = Math.round(0.3f * Math.min(pageWidth, pageHeight));
        centerRect = null;
        int left = pageWidth / 2 - centerSize / 2;
        int top = pageHeight / 2 - centerSize / 2;
        int right = pageWidth / 2 + centerSize / 2;
        int bottom = pageHeight / 2 + centerSize / 2;
        centerRect = new Rect(left, top, right, bottom);
        textPaint.setTypeface(typeface);
        initPages(rect, textSz, marginTop, currentPh, currentDup, currentPh2);
        postInvalidate();
    }

    private void recreateBitmaps() {
        // Allocates the three buffers only when they are missing or their size differs from the
        // page, so repeated initPages calls are cheap.
        if (currentBitmap == null || currentBitmap.getWidth() != pageWidth || currentBitmap.getHeight() != pageHeight) {
            int height = pageHeight;

            if (currentBitmap != null) {
                currentBitmap.recycle();
            }
            // RGB_565 uses 2 bytes per pixel: 1080x1920 takes about 4.1 MB per buffer, about 12.4
            // MB for all three.
            currentBitmap = Bitmap.createBitmap(pageWidth, height, Bitmap.Config.RGB_565);
            pageCanvas = new android.graphics.Canvas(currentBitmap);
            pageCanvas.setDrawFilter(drawFilter);

            if (backBitmap != null) {
                backBitmap.recycle();
            }
            backBitmap = Bitmap.createBitmap(pageWidth, height, Bitmap.Config.RGB_565);
            backCanvas = new Canvas(backBitmap);
            backCanvas.setDrawFilter(drawFilter);

            if (nextPageBitmap != null) {
                nextPageBitmap.recycle();
            }
            nextPageBitmap = Bitmap.createBitmap(pageWidth, height, Bitmap.Config.RGB_565);
            nextCanvas = new Canvas(nextPageBitmap);
            nextCanvas.setDrawFilter(drawFilter);

            if (currentPage != null) {
                currentPage.prepareBuffer(height, drawFilter);
            }

            if (colorScheme.background != null) {
                bitmapMatrix.reset();
                bitmapMatrix.postScale(1.0f * pageWidth / colorScheme.background.getWidth(), 1.0f * height / colorScheme.background.getHeight());
            }

            // New buffers are empty, so the snapshots must be redrawn on the next frame.
            bitmapsDirty = true;
        }
    }

    /**
     * Loads the page slots and layout values; the text size is switched to header size for the
     * footer layout and to footer size for the clock and progress positions, then back to textSz.
     */
    private void initPages(Rect rect, int textSz, int contentOffsetVal, BookPage prevPage, BookPage currPage, BookPage nextPageRef) {
        originX = rect.left;
        originY = rect.top;

        textSize = textSz;

        // Example: textSz 40 and an offset of 20 give contentOffset 60, and this is also published
        // to BookPage.lastLayoutWidth.
        contentOffset = textSz + contentOffsetVal;

        leftPage = prevPage;
        currentPage = currPage;
        nextPage = nextPageRef;

        // Slots with no lines count as absent for turning.
        hasPrevPage = leftPage != null && leftPage.lineCount > 0;
        hasNextPage = nextPage != null && nextPage.lineCount > 0;

        textPaint.setTextSize(ReaderSettings.headerTextSize);

        if (currentPage != null) {
            chapters = currentPage.lines2;
            BookPage.lastLayoutWidth = contentOffset;
            // The note-marker strip that findNoteAt tests lies at the right edge of the page.
            BookPage.viewWidth = pageWidth;

            if (chapters != null) {
                currentPage.lastVisibleLine = chapters.size() - 1;
            } else {
                currentPage.lastVisibleLine = 0;
            }

            currentPage.layoutFooter(textPaint);
        }

        textPaint.setTextSize(ReaderSettings.footerTextSize);

        // The clock is right-aligned with a 9 px margin, using a sample string for its width.
        ReaderSettings.clockX = (int) (pageWidth - textPaint.measureText("12:34") - 9);

        // A progressX of -1 stays -1; otherwise the progress text is placed left of the clock,
        // with another 9 px gap.
        if (ReaderSettings.progressX != -1) {
            ReaderSettings.progressX = (int) (ReaderSettings.clockX - textPaint.measureText("12.34%") - 9);
        }

        textPaint.setTextSize(textSz);
        // Runs last, after pageWidth and pageHeight were updated, so the buffers match the new
        // size.
        recreateBitmaps();
    }

    @Override
    public void animateNext() {
        showNextPage();
    }

    @Override
    public void animatePrev() {
        showPrevPage();
    }

    /**
     * With a next page and no curl, posts message 6 to animate the turn; with a curl in progress
     * nothing happens.
     */
    private void showNextPage() {
        if (hasNextPage && touchX == 0 && touchY == 0) {
            animHandler.sendEmptyMessage(6);
        } else if (!hasNextPage) {
            // When the next slot holds a page without lines, the slots shift left and the new
            // current page becomes the line source.
            if (nextPage != null) {
                if (leftPage != null) {
                    leftPage.clearContent();
                }

                leftPage = currentPage;
                currentPage = nextPage;
                BookPage.lastLayoutWidth = contentOffset;
                chapters = currentPage.lines2;

                if (chapters != null) {
                    currentPage.lastVisibleLine = chapters.size() - 1;
                } else {
                    currentPage.lastVisibleLine = 0;
                }
                nextPage = null;
            }

            // The controller is told even when nothing was shifted, so it can load the next page.
            bookController.turnNext();
        }

    }

    /**
     * Mirror of showNextPage: message 5 animates a backward turn; otherwise the slots shift right
     * and the controller is told.
     */
    private void showPrevPage() {
        if (hasPrevPage && touchX == 0 && touchY == 0) {
            animHandler.sendEmptyMessage(5);
        } else if (!hasPrevPage) {
            if (leftPage != null) {
                if (nextPage != null) {
                    nextPage.clearContent();
                }

                nextPage = currentPage;
                currentPage = leftPage;
                chapters = currentPage.lines2;

                if (chapters != null) {
                    currentPage.lastVisibleLine = chapters.size() - 1;
                } else {
                    currentPage.lastVisibleLine = 0;
                }
                leftPage = null;
            }

            bookController.turnPrevious();
        }
    }

    @Override
    public void setBookData(ReaderTheme theme) {
        if (theme != null) {
            colorScheme = theme;

            if (colorScheme.background != null) {
                bitmapMatrix.reset();
                bitmapMatrix.postScale(1.0f * pageWidth / colorScheme.background.getWidth(), 1.0f * pageHeight / colorScheme.background.getHeight());
            }

            bitmapsDirty = true;
            postInvalidate();
        }
    }

    @Override
    public BookPage getActivePage() {
        // Returns the previous-page slot.
        return leftPage;
    }

    @Override
    public BookPage getNextPage() {
        // Returns the current-page slot.
        return currentPage;
    }

    @Override
    public BookPage getPreviousPage() {
        // Returns the next-page slot.
        return nextPage;
    }

    @Override
    public void finishPrev() {
        showPrevPage();
    }

    @Override
    public void finishNext() {
        showNextPage();
    }

    @Override
    public void refresh() {
        if (leftPage != null) {
            leftPage.clearContent();
        }

        if (currentPage != null) {
            currentPage.clearContent();
        }

        if (nextPage != null) {
            nextPage.clearContent();
        }

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }

        if (nextPageBitmap != null && !nextPageBitmap.isRecycled()) {
            nextPageBitmap.recycle();
            nextPageBitmap = null;
        }


        if (currentPage != null) {
            currentPage.buildTitleSuffix();
        }

    }

    @Override
    public boolean tryFlip() {
        boolean handled = true;
        if (BookPage.selectionState == 0) {
            currentPage.clearSelection(chapters, BookPage.selection);
            postInvalidate();
        } else {
            if (ReaderController.getInstance().store.isAnimating()) {
                BookPage.selectionState = -1;
                BookPage.hideSelectionMenu();
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Sets notes to null on every line item of the current, previous and next pages; the current
     * page's lines come from the static chapters list.
     */
    public void clearHighlights() {
        Iterator iterator;
        if (FlipBookView.chapters != null) {
            iterator = FlipBookView.chapters.iterator();

            while (iterator.hasNext()) {
                PageItem item = (PageItem) iterator.next();
                item.notes = null;
            }

        }

        if (leftPage != null && leftPage.lines2 != null) {
            iterator = leftPage.lines2.iterator();

            PageItem item;
            while (iterator.hasNext()) {
                item = (PageItem) iterator.next();
                item.notes = null;
            }
        }

        if (nextPage != null && nextPage.lines2 != null) {
            iterator = nextPage.lines2.iterator();

            while (iterator.hasNext()) {
                PageItem item = (PageItem) iterator.next();
                item.notes = null;
            }
        }
    }

    /**
     * Calls removeNote with the flag on every line item of the three pages.
     */
    public void setAnnotationMode(int flag) {
        Iterator iterator;
        if (FlipBookView.chapters != null) {
            iterator = FlipBookView.chapters.iterator();

            while (iterator.hasNext()) {
                PageItem item = (PageItem) iterator.next();
                item.removeNote(flag);
            }

        }

        if (leftPage != null && leftPage.lines2 != null) {
            iterator = leftPage.lines2.iterator();

            PageItem item;
            while (iterator.hasNext()) {
                item = (PageItem) iterator.next();
                item.removeNote(flag);
            }
        }

        if (nextPage != null && nextPage.lines2 != null) {
            iterator = nextPage.lines2.iterator();

            while (iterator.hasNext()) {
                PageItem item = (PageItem) iterator.next();
                item.removeNote(flag);
            }

        }
    }

    public void reset() {
        resetFlip();
    }

    @Override
    public void loadPage(int notePos, String text) {
        Iterator iterator1;
        if (FlipBookView.chapters != null) {
            iterator1 = FlipBookView.chapters.iterator();

            while (iterator1.hasNext()) {
                PageItem item = (PageItem) iterator1.next();
                Note note = item.findNote(notePos);
                if (note != null) {
                    note.text = text;
                }
            }

        }

        if (leftPage != null && leftPage.lines2 != null) {
            iterator1 = leftPage.lines2.iterator();

            while (iterator1.hasNext()) {
                PageItem item = (PageItem) iterator1.next();
                Note note = item.findNote(notePos);
                if (note != null) {
                    note.text = text;
                }
            }
        }

        if (nextPage != null && nextPage.lines2 != null) {
            for (Iterator iterator2 = nextPage.lines2.iterator(); iterator2.hasNext(); ) {
                PageItem item = (PageItem) iterator2.next();
                Note note = item.findNote(notePos);
                if (note != null) {
                    note.text = text;
                }
            }

        }
    }

    /**
     * True while any of messages 1, 2 or 3 is queued; onTouchEvent then skips the center-tap
     * reset.
     */
    private boolean hasPendingAnimation() {
        return animHandler.hasMessages(2) || animHandler.hasMessages(1) || animHandler.hasMessages(3);
    }

}
