/*
 * Draws the alphabet strip as text rows and turns touches into band indexes. onLayout derives row
 * height, stepHeight and topOffset, the furthest a list taller than the view may shift up, from
 * the view size and alphabet. onTouchEvent maps the finger to scrollOffset and a band through
 * bandAt, then calls jumpToSection, which forwards the index to a page held by
 * MyBookActivity.mainScreen. Page_bookcase.touchReleased is a static flag set false while a touch
 * is inside the strip and true on release or outside it. The static tables also fix section order
 * in BookSectionIndexer.
 */
package com.nordelor.ui.page.bookcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.util2.DeviceUtils;

/**
 * Vertical index strip for the bookcase. Its alphabet depends on ReaderSettings.languageType: 1 is
 * hangulJamo, 2 cyrillicLetters, 3 polishLetters, anything else latinLetters. Touching an entry
 * scrolls the current bookcase view to that band.
 */
public class PinYinNav extends View {
    private int viewWidth;
    /**
     * Static, so every instance shares the size set by the most recent onLayout.
     */
    public static int textSize;
    private int usableHeight;
    /**
     * Row pitch in px: usableHeight divided by 27, or by 20 in mode 1.
     */
    private int itemHeight = 0;
    /**
     * Zero when the alphabet fits the view.
     */
    private int topOffset = 0;
    /**
     * Current upward shift of all rows, between 0 and topOffset, taken from the last in-range
     * touch; release does not reset it.
     */
    private int scrollOffset = 0;
    /**
     * Band height for bandAt outside modes 2 and 3; stays 0 until onLayout sets it.
     */
    private int stepHeight = 0;
    /**
     * Pixels above the first row; touch y is measured from here.
     */
    public int topPadding = 0;
    /**
     * Band last passed to jumpToSection, compared against touchIndex on each move.
     */
    private int selectedIndex = 1;
    private int touchIndex = 1;
    /**
     * True from a down or move inside the strip until an up, cancel or outside event; onDraw
     * paints the background only then.
     */
    private boolean pressed = false;
    private String currentLetter;
    private Paint paint = new Paint();
    private Bitmap backgroundBitmap;

    /**
     * 27 entries, the divisor in onLayout, so all rows fit. "#" last collects whatever
     * toSectionKey rejects.
     */
    public static final String[] latinLetters = {"A","B","C","D",
            "E","F","G","H","I","J","K","L","M","N","O","P","Q",
            "R","S","T","U","V","W","X","Y","Z","#"};

    /**
     * 20 entries, the divisor onLayout uses for mode 1.
     */
    public static final String[] hangulJamo = {"\u3131", "\u3132", "\u3134", "\u3137", "\u3138", "\u3139", "\u3141", "\u3142",
            "\u3143", "\u3145", "\u3146", "\u3147", "\u3148", "\u3149", "\u314a", "\u314b", "\u314c", "\u314d",
            "\u314e", "#"
    };

    /**
     * 34 entries.
     */
    public static final String[] cyrillicLetters = {"\u0410", "\u0411", "\u0412", "\u0413", "\u0414", "\u0415", "\u0401", "\u0416",
            "\u0417", "\u0418", "\u0419", "\u041a", "\u041b", "\u041c", "\u041d", "\u041e", "\u041f", "\u0420",
            "\u0421", "\u0422", "\u0423", "\u0424", "\u0425", "\u0426", "\u0427", "\u0428", "\u0429", "\u042a",
            "\u042b", "\u042c", "\u042d", "\u042e", "\u042f", "#"
    };

    /**
     * 36 entries; at 27 rows per view that overflows by 9 rows, the 9/27 in onLayout.
     */
    public static final String[] polishLetters = {"A", "\u0104", "B", "C", "\u0106", "D", "E", "\u0118", "F",
            "G", "H", "I", "J", "K", "L", "\u0141", "M", "N", "\u0143", "O", "\u00d3", "P", "Q", "R",
            "S", "\u015a", "T", "U", "V", "W", "X", "Y", "Z", "\u0179", "\u017b", "#"
    };

    public PinYinNav(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Skinned background drawn behind the letters while pressed.
        backgroundBitmap = SkinManager.getCurrentBitmapDrawable(context, "left_word_bg", R.drawable.left_word_bg).getBitmap();
        DeviceUtils.getLanguageCode();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = this.getWidth();
        usableHeight = this.getHeight() - topPadding;
        // Every mode starts from 27 rows per view; only mode 1 replaces it.
        itemHeight = usableHeight / 27;
        switch (ReaderSettings.languageType) {
            case 1:
                topOffset = 0;
                itemHeight = usableHeight / 20;
                stepHeight = itemHeight;
                break;
            case 2:
                // With 34 rows of usableHeight/27, the list overflows by 7/27 of the view. For
                // example, usableHeight 540 gives itemHeight 20, a 680 px list and topOffset 140.
                topOffset = usableHeight * 7 / 27;
                // Touch bands use the entry count (bandAt), so the whole view height maps onto all
                // 34 entries even though rows are drawn 20 px apart.
                break;
            case 3:
                // Example: usableHeight 540 gives itemHeight 20, a 720 px list and topOffset 180.
                // stepHeight is left alone here, as for mode 2.
                topOffset = usableHeight * 9 / 27;
                break;
            default:
                topOffset = 0;
                stepHeight = itemHeight;
                break;
        }
        // 13 times ReaderSettings.density, truncated.
        textSize = (int) (13 * ReaderSettings.density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Source and destination are the same rectangle, so the bitmap's top-left part, up to the
        // view width and 1000 px, is drawn unscaled in place.
        if (pressed) {
            Rect rect = new Rect(0, 0, viewWidth, 1000);
            canvas.drawBitmap(backgroundBitmap, rect, rect, paint);
        }
        paint.setColor(ColorPalette.pinyinNavTextColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        switch (ReaderSettings.languageType) {
            case 1:
                for (int n = 0; n < hangulJamo.length; n++) {
                    currentLetter = hangulJamo[n];
                    int textWidth = (int) (paint.measureText(currentLetter, 0, 1));
                    int xpos = (viewWidth - textWidth) / 2 + 3;
                    // Each letter is centred on its first character's width, nudged 3 px right,
                    // with its baseline at the bottom of row n raised by scrollOffset. Example:
                    // topPadding 0, itemHeight 20, scrollOffset 70 puts row 10 at 220 - 70 = 150.
                    int ypos = topPadding + itemHeight * n + itemHeight - scrollOffset;
                    canvas.drawText(currentLetter, xpos, ypos, paint);
                }
                break;
            case 2:
                for (int n = 0; n < cyrillicLetters.length; n++) {
                    currentLetter = cyrillicLetters[n];
                    int textWidth = (int) (paint.measureText(currentLetter, 0, 1));
                    int xpos = (viewWidth - textWidth) / 2 + 3;
                    int ypos = topPadding + itemHeight * n + itemHeight - scrollOffset;
                    canvas.drawText(currentLetter, xpos, ypos, paint);
                }
                break;
            case 3:
                for (int n = 0; n < polishLetters.length; n++) {
                    currentLetter = polishLetters[n];
                    int textWidth = (int) (paint.measureText(currentLetter, 0, 1));
                    int xpos = (viewWidth - textWidth) / 2 + 3;
                    int ypos = topPadding + itemHeight * n + itemHeight - scrollOffset;
                    canvas.drawText(currentLetter, xpos, ypos, paint);
                }
                break;
            default:
                for (int n = 0; n < latinLetters.length; n++) {
                    currentLetter = latinLetters[n];
                    int textWidth = (int) (paint.measureText(currentLetter, 0, 1));
                    int xpos = (viewWidth - textWidth) / 2 + 3;
                    int ypos = topPadding + itemHeight * n + itemHeight - scrollOffset;
                    canvas.drawText(currentLetter, xpos, ypos, paint);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean valid = true;
        int yPos = (int) event.getY() - topPadding;
        int xPos = (int) event.getX();
        // Release handling runs before the bounds check, so lifting the finger anywhere clears
        // pressed.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            pressed = false;
            Page_bookcase.touchReleased = true;
            invalidate();
        }
        // Touches left of 0, above the first row or below usableHeight set touchReleased and
        // return false, telling the framework the event was not handled.
        if (xPos >= 0 && yPos >= 0 && yPos <= usableHeight) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Grows linearly from 0 at the top to topOffset at the bottom. Example:
                // usableHeight 540, topOffset 140, y 270 gives 70.
                scrollOffset = (topOffset * yPos) / usableHeight;
                touchIndex = bandAt(yPos);
                if (!pressed) {
                    pressed = true;
                    invalidate();
                }
                Page_bookcase.touchReleased = false;
                selectedIndex = touchIndex;
                // A down always jumps, even to the band already selected.
                jumpToSection(selectedIndex);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_OUTSIDE) {
                scrollOffset = (topOffset * yPos) / usableHeight;
                touchIndex = bandAt(yPos);
                Page_bookcase.touchReleased = false;
                if (!pressed) {
                    pressed = true;
                }
                // Jumps only when the band changes, but redraws on every move to follow
                // scrollOffset.
                if (touchIndex != selectedIndex) {
                    selectedIndex = touchIndex;
                    jumpToSection(selectedIndex);
                }
                invalidate();
            }
        } else {
            Page_bookcase.touchReleased = true;
            valid = false;
        }
        // An up or cancel inside the strip still returns true.
        return valid;
    }

    /**
     * Modes 2 and 3 split usableHeight evenly over all entries; other modes divide by stepHeight,
     * so onLayout must have run. Clamping keeps y equal to usableHeight on the last entry.
     * Example: Latin, usableHeight 540, stepHeight 20, y 540 gives 27, clamped to 26; Cyrillic y
     * 270 gives 270 * 34 / 540 = 17.
     */
    private int bandAt(int yPos) {
        int mode = ReaderSettings.languageType;
        int count = mode == 1 ? hangulJamo.length : mode == 2 ? cyrillicLetters.length
                : mode == 3 ? polishLetters.length : latinLetters.length;
        int index = (mode == 2 || mode == 3) ? yPos * count / usableHeight : yPos / stepHeight;
        return Math.min(index, count - 1);
    }

    /**
     * The section argument is a touch band index. Holder type 2 scrolls the shelf list and type 7
     * the search page list. A null holder, any other type, or a null target does nothing.
     */
    public void jumpToSection(int section) {
        PageHolder pageHolder = BookManager.getInstance().getCurrent();
        if (pageHolder != null) {
            switch (pageHolder.getType()) {
                case 2:
                    if (MyBookActivity.mainScreen.bookcasePage != null) {
                        MyBookActivity.mainScreen.bookcasePage.scrollToLetterAt(section);
                    }
                    break;
                case 7:
                    if (MyBookActivity.mainScreen.searchPage != null) {
                        MyBookActivity.mainScreen.searchPage.selectBook(section);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
