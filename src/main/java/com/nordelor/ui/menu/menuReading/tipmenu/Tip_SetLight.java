package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import org.lanreren.pdfdroid.f;

/**
 * Light adjustment panel (overlay)
 */
public class Tip_SetLight extends Tip_Set {
    private ImageButton decreaseButton;

    private ImageButton increaseButton;

    public M_ProgressBar lightProgress;

    LightBtnComponent lightButtonComponent;

    public Tip_SetLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews(ReadingMenu menu) {
        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageDrawable(SkinManager.getCurrentBitmapDrawable(getContext(), "light_icon", R.drawable.light_icon));

        TextView text = (TextView) findViewById(R.id.text);
        text.setTextColor(ColorPalette.menuReadTextColor);

        ImageView divideLine = (ImageView) findViewById(R.id.dividerline);
        divideLine.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line", R.drawable.menu_divide_line));

        this.lightButtonComponent = (LightBtnComponent) findViewById(R.id.lightbtn);
        lightButtonComponent.setMenu(menu);

        this.lightProgress = (M_ProgressBar) findViewById(R.id.lightset);
        this.lightProgress.setMode(0);
        this.lightProgress.setReadingMenu(menu);

        this.decreaseButton = (ImageButton) findViewById(R.id.tip_leftImg);
        this.decreaseButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(), "value_down_un", R.drawable.value_down_un));
        this.decreaseButton.setOnTouchListener(new LightDecreaseTouchListener(this));

        this.increaseButton = (ImageButton) findViewById(R.id.tip_rightImg);
        this.increaseButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(), "value_up_un", R.drawable.value_up_un));
        this.increaseButton.setOnTouchListener(new LightIncreaseTouchListener(this));
    }

    /**
     * Steps the brightness of the active mode down by one: mode 0 changes normalBrightness, mode 1
     * changes alternateBrightness, and any other mode does nothing. The value never goes below 25.
     */
    public void decreaseBrightness() {
        switch (ReaderSettings.brightnessMode) {
            case 0:
                // At the floor of 25 the shown percentage is exactly 0%, so it never goes
                // negative.
                if (ReaderSettings.normalBrightness > 25) {
                    ReaderSettings.normalBrightness--;
                    lightProgress.updateCursor(ReaderSettings.normalBrightness,
                            0);
                    applyBrightness(ReaderSettings.normalBrightness);
                    // Maps 25..255 onto 0..100 with integer division. For example, 140 gives
                    // (140-25)*100/230 = 50, so the tip shows "50%".
                    ReadingMenu.getInstance().showTip((ReaderSettings.normalBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    // Any manual step switches the light button off, whichever mode is active.
                    lightButtonComponent.setLightOn(false);
                }
                break;
            case 1:
                if (ReaderSettings.alternateBrightness > 25) {
                    ReaderSettings.alternateBrightness--;
                    lightProgress.updateCursor(ReaderSettings.alternateBrightness,
                            0);
                    applyBrightness(ReaderSettings.alternateBrightness);
                    ReadingMenu.getInstance().showTip((ReaderSettings.alternateBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    lightButtonComponent.setLightOn(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of decreaseBrightness with a ceiling of 255, which shows as 100%.
     */
    public void increaseBrightness() {
        switch (ReaderSettings.brightnessMode) {
            case 0:
                if (ReaderSettings.normalBrightness < 255) {
                    ReaderSettings.normalBrightness++;
                    lightProgress.updateCursor(ReaderSettings.normalBrightness,
                            0);
                    applyBrightness(ReaderSettings.normalBrightness);
                    ReadingMenu.getInstance().showTip((ReaderSettings.normalBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    lightButtonComponent.setLightOn(false);
                }
                break;
            case 1:
                if (ReaderSettings.alternateBrightness < 255) {
                    ReaderSettings.alternateBrightness++;
                    lightProgress.updateCursor(ReaderSettings.alternateBrightness,
                            0);
                    applyBrightness(ReaderSettings.alternateBrightness);
                    ReadingMenu.getInstance().showTip((ReaderSettings.alternateBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    lightButtonComponent.setLightOn(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full screen and windowed modes take different paths. In windowed mode prepareBook runs
     * before showPage receives the value.
     */
    public static void applyBrightness(int i) {
        if (ReaderController.getInstance().isFullScreen()) {
            f.a().a_12().a(i);
        } else {
            MyBookActivity.prepareBook();
            MyBookActivity.showPage(MyBookActivity.activity, i);
        }
    }

    public void setLightEnabled(final boolean on) {
        lightButtonComponent.setLightOn(on);
    }

    /**
     * Resets mode to 0 and rescales the active brightness to the bar's 0..10000 range. 25 gives 0,
     * 255 gives 10000, and 140 gives 115*10000/230 = 5000.
     */
    public void refreshProgress() {
        this.mode = 0;
        switch (ReaderSettings.brightnessMode) {
            case 0:
                lightProgress.setProgress((ReaderSettings.normalBrightness - 25) * 10000
                        / (255 - 25));
                break;
            case 1:
                lightProgress.setProgress((ReaderSettings.alternateBrightness - 25) * 10000
                        / (255 - 25));
                break;
            default:
                break;
        }
        // setProgress is followed by an explicit redraw so the new position shows at once.
        lightProgress.invalidate();
    }
}
