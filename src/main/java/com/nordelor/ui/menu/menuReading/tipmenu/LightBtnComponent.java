/*
 * Draws a button bitmap that slides over a background bitmap and keeps
 * ReaderSettings.useSystemBrightness in step with the button's position. The first layout that
 * sees a nonzero width measures the geometry and places the button from the stored setting.
 * Dragging moves the button, and releasing snaps it to one end and saves the setting. On the left
 * it applies the reader's own day or night brightness; on the right it calls the full-screen
 * activity's resetBrightness or the book activity's saveBrightnessAsDefault. setMenu must be
 * called before any release on the right side, because that path reaches menu.tipMenu.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.skin.SkinManager;

/**
 * Two-position light switch: a button bitmap slides over a background. Its position mirrors
 * ReaderSettings.useSystemBrightness, where 0 is left/off and 1 is right/on.
 */
public class LightBtnComponent extends ImageView {
    ReadingMenu menu;
    private Bitmap btnBitmap;
    private Bitmap bgBitmap;
    /**
     * The geometry fields are static, so every instance shares the values measured by the first
     * instance to be laid out.
     */
    private static int viewWidth;
    private Paint paint = new Paint();

    private static int viewHeight;
    private static int btnWidth;
    private static float btnX = 0;
    private static float maxX;
    /**
     * Left limit of the button; it stays 0, so the button can touch the left edge.
     */
    private static float minX = 0;
    
    private static int btnHeight;
    private static float btnY = 0;

    public LightBtnComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgBitmap = SkinManager.getCurrentBitmapDrawable(context,
                "light_btn_bg", R.drawable.light_btn_bg).getBitmap();
        btnBitmap = SkinManager.getCurrentBitmapDrawable(context,
                "light_btn", R.drawable.light_btn).getBitmap();
    }

    public void setMenu(ReadingMenu menu) {
        this.menu = menu;
    }

    
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // If getWidth is still 0 here, measuring is retried on the next layout.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            btnHeight = btnBitmap.getHeight();
            btnWidth = btnBitmap.getWidth();
            // Centres the button vertically; for example, a 40 px view and a 30 px button give
            // btnY 5.
            btnY = (viewHeight - btnHeight) / 2.0F;
            // Right limit of the button's left edge; for example, a view 100 wide and a button 40
            // wide give 60.
            maxX = viewWidth - minX - btnWidth;
            // Restores the switch from the saved setting once the limits are known.
            if (ReaderSettings.useSystemBrightness == 0) {
                setLightOn(false);
            } else {
                setLightOn(true);
            }
        }
    }

    /**
     * Only stores useSystemBrightness and moves the button, without applying brightness. Passing
     * viewWidth is clamped to maxX.
     */
    public void setLightOn(boolean isOn) {
        if (!isOn) {
            ReaderSettings.useSystemBrightness = 0;
            moveTo(0);
        } else {
            ReaderSettings.useSystemBrightness = 1;
            moveTo(viewWidth);
        }
        invalidate();
    }

    /**
     * Clamps x into [minX, maxX]; with maxX 60, 75 becomes 60 and -5 becomes 0.
     */
    private void moveTo(int x) {
        if (x < minX) {
            btnX = minX;
        } else if (x > maxX) {
            btnX = maxX;
        } else {
            btnX = x;
        }
    }

    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background is drawn at x 0 and centred vertically with integer division.
        canvas.drawBitmap(bgBitmap, 0, (viewHeight - bgBitmap.getHeight()) / 2,
                paint);
        canvas.drawBitmap(btnBitmap, btnX, btnY, paint);
    }

    
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Centres the button under the finger; with x 50 and a button 40 wide, the button's
            // left edge goes to 30.
            moveTo(x - btnWidth / 2);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Snap the switch to whichever side the finger was released on.
            if (x < viewWidth / 2) {
                btnX = minX;
                ReaderSettings.useSystemBrightness = 0;
                // Back to the reader's own brightness for the current day or night mode.
                Tip_SetLight.applyBrightness(ReaderSettings.nightMode == 1
                        ? ReaderSettings.nightBrightness : ReaderSettings.dayBrightness);
            } else {
                // A release on the right side applies the system light and refreshes the light tip.
                btnX = maxX;
                ReaderSettings.useSystemBrightness = 1;
                if (ReaderController.getInstance().isFullScreen()) {
                    org.lanreren.pdfdroid.PdfContext.getInstance().getActivity().resetBrightness();
                } else {
                    MyBookActivity.getInstance().saveBrightnessAsDefault();
                }
                // Needs setMenu to have been called and the tip menu's light tip to exist.
                menu.tipMenu.setLightTip.refreshProgress();
            }
            break;
        }
        // Redraws after every event, including those outside the switch cases.
        invalidate();
        // Consuming every touch keeps the move and up events coming to this view.
        return true;
    }
}
