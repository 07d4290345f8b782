/*
 * Draws a slider whose track is built from left, centre and right skin bitmaps, with a rounded
 * fill and a cursor. It maps a horizontal touch to an integer in [min, max]. setProgressRange sets
 * the range and the position. onLayout measures the track, rebuilds the cached track bitmap and
 * recomputes the fill. Dragging reports each new value through onPageChanged, and release reports
 * the final value through onPageSelected. The track is inset by padding on both sides.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.page.tipComponent.PageChangeListener;
import com.nordelor.ui.skin.SkinManager;

public class MProgressBar extends View {
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private int trackHeight = 0;
    private Paint paint = new Paint();
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap centerBitmap;
    private Bitmap cursorBitmap;
    private Bitmap cachedTrack;
    private int rightWidth;
    private int leftWidth;
    private int centerWidth;
    private int cursorWidth;
    private int trackWidth = 0;
    private int trackY = 0;
    /**
     * Given in dp and scaled in the constructor; for example, density 2 gives 32 px on each side.
     */
    private int padding = 16;
    /**
     * Half the track height, so both ends of the fill are rounded.
     */
    private float radius = 0;
    private float cursorX = 0;
    private float cursorY = 0;
    /**
     * Filled length of the track in pixels, kept between 0 and trackWidth.
     */
    private int fillWidth = 0;
    private int viewWidth;
    private int viewHeight;

    private PageChangeListener listener = null;

    public MProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftBitmap = SkinManager.getCurrentBitmapDrawable(context,
                "pro_bg_left", R.drawable.pro_bg_left).getBitmap();
        rightBitmap = SkinManager.getCurrentBitmapDrawable(context,
                "pro_bg_right", R.drawable.pro_bg_right).getBitmap();
        centerBitmap = SkinManager.getCurrentBitmapDrawable(context,
                "pro_bg_center", R.drawable.pro_bg_center).getBitmap();
        cursorBitmap = SkinManager.getCurrentBitmapDrawable(context,
                "pro_cursor", R.drawable.pro_cursor).getBitmap();

        trackHeight = centerBitmap.getHeight();
        rightWidth = rightBitmap.getWidth();
        leftWidth = leftBitmap.getWidth();
        centerWidth = centerBitmap.getWidth();
        cursorWidth = cursorBitmap.getWidth();
        // The compound assignment truncates to int; for example, density 1.5 gives 24.
        padding *= ReaderSettings.density;
    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * max must differ from min, or updateFill divides by zero. Before the first layout trackWidth
     * is 0, so the fill stays 0 until onLayout recomputes it.
     */
    public void setProgressRange(int min2, int max2, int curPage1) {
        this.min = min2;
        this.max = max2;
        this.progress = curPage1;
        updateFill(progress);
    }

    
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The drawable track width, i.e. the view minus padding on both sides.
        trackWidth = viewWidth - padding * 2;
        // Count of extra centre tiles. buildTrack draws tileCount + 1 of them starting at
        // leftWidth, e.g. track 300, caps 10 and centre 20 give 14, so 15 tiles run to x 310 and
        // the overhang lies under the right cap.
        tileCount = (trackWidth - rightWidth - leftWidth) / centerWidth;
        trackY = (viewHeight - trackHeight) / 2;
        // Integer division comes before the conversion to float; for example, a track 9 high gives
        // a radius of 4.
        radius = trackHeight / 2;
        // Puts the cursor's centre on the start of the track when the fill is 0.
        cursorX = padding - cursorWidth / 2;
        cursorY = (viewHeight - cursorBitmap.getHeight()) / 2.0F;
        cachedTrack = buildTrack();
        updateFill(progress);
    }

    private void updateFill(int curProgress) {
        // Linear map of progress onto the track; for example, min 1, max 101, progress 51 and a
        // track 300 wide give 150.
        fillWidth = ((curProgress - min) * trackWidth) / (max - min);
        if (fillWidth < 0) {
            fillWidth = 0;
        } else if (fillWidth >= viewWidth - padding * 2) {
            fillWidth = viewWidth - padding * 2;
        }
    }

    private int computeProgress() {
        // Inverse of updateFill with truncation; for example, a fill of 149 on a 300 px track with
        // min 1 and max 101 gives 100*149/300 = 49, plus 1 = 50.
        return ((max - min) * fillWidth) / trackWidth + min;
    }

    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Builds the track on demand if no cached bitmap exists yet.
        if (cachedTrack == null) {
            cachedTrack = buildTrack();
        }
        canvas.drawBitmap(cachedTrack, padding, trackY, paint);
        // The fill is inset 1 px at the top, bottom and left and 2 px at its end; with a fill of 0
        // its right edge lies left of its left edge.
        RectF fillRect = new RectF(padding + 1, trackY + 1, padding + fillWidth
                - 2, trackY + trackHeight - 1);
        // This int has a zero alpha byte, so setAlpha(255) is what makes the fill visible.
        paint.setColor(0x1e99af);
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(fillRect, radius, radius, paint);
        // The cursor follows the end of the fill.
        canvas.drawBitmap(cursorBitmap, cursorX + fillWidth, cursorY, paint);
    }

    
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // The finger position maps directly to the fill; with x 100 and a padding of 32 the
            // fill is 68.
            fillWidth = x - padding;
            if (fillWidth < 0) {
                fillWidth = 0;
            } else if (fillWidth >= viewWidth - padding * 2) {
                fillWidth = viewWidth - padding * 2;
            }
            progress = computeProgress();
            if (listener != null) {
                listener.onPageChanged(progress);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Release reuses the fill from the last down or move event; the release position
            // itself is not applied.
            progress = computeProgress();
            if (listener != null) {
                listener.onPageSelected(progress);
            }
            break;
        }
        invalidate();
        return true;
    }

    /**
     * Set in onLayout from the track width; buildTrack draws tileCount + 1 centre tiles.
     */
    private int tileCount;

    // Tiles the center image across the track, then draws both end caps.
    private Bitmap buildTrack() {
        // trackWidth must be positive, because Bitmap.createBitmap rejects a zero or negative
        // width.
        Bitmap bitmap = Bitmap.createBitmap(trackWidth, trackHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        for (int i = 0; i <= tileCount; i++) {
            canvas.drawBitmap(centerBitmap, leftWidth + i * centerWidth, 0,
                    paint);
        }
        // The caps are drawn after the tiles, so they cover any tile overhang at either end.
        canvas.drawBitmap(leftBitmap, 0, 0, paint);
        canvas.drawBitmap(rightBitmap, trackWidth - rightWidth, 0, paint);
        return bitmap;
    }
}
