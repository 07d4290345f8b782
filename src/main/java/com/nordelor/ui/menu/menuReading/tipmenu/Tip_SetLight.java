/*
 * Builds and drives the brightness panel of the reading menu. bindViews must run before the other
 * methods, because it looks up the progress bar, the light toggle component and the two step
 * buttons. It also attaches the touch listeners that call the step methods. Each step changes the
 * brightness stored in ReaderSettings for the current mode, either day or night. It then moves the
 * slider cursor, applies the value to the screen, shows a percent tip and sets the toggle off.
 * refreshProgress maps the stored value back onto the slider's 0 to 10000 scale.
 */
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

import org.lanreren.pdfdroid.PdfContext;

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

    /**
     * Applies the current skin to the icon, label, divider and step buttons, then wires the child
     * views. The reading menu is handed to both the light toggle and the progress bar.
     */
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
     * Steps the brightness of the active mode down by one: day (nightMode 0) changes
     * dayBrightness, night changes nightBrightness, and any other value does nothing. The value
     * never goes below 25.
     */
    public void decreaseBrightness() {
        switch (ReaderSettings.nightMode) {
            case 0:
                if (ReaderSettings.dayBrightness > 25) {
                    ReaderSettings.dayBrightness--;
                    lightProgress.updateCursor(ReaderSettings.dayBrightness,
                            0);
                    applyBrightness(ReaderSettings.dayBrightness);
                    // The tip maps 25..255 onto 0..100 percent using integer division; for
                    // example, 140 gives (140-25)*100/230 = 50%.
                    ReadingMenu.getInstance().showTip((ReaderSettings.dayBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    // A manual step always leaves the toggle off, whatever its state was before.
                    lightButtonComponent.setLightOn(false);
                }
                break;
            case 1:
                if (ReaderSettings.nightBrightness > 25) {
                    ReaderSettings.nightBrightness--;
                    lightProgress.updateCursor(ReaderSettings.nightBrightness,
                            0);
                    applyBrightness(ReaderSettings.nightBrightness);
                    ReadingMenu.getInstance().showTip((ReaderSettings.nightBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    lightButtonComponent.setLightOn(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors decreaseBrightness and raises the active mode's brightness by one, up to 255. It
     * makes the same cursor, screen, tip and toggle updates. A nightMode other than 0 or 1 changes
     * nothing.
     */
    public void increaseBrightness() {
        switch (ReaderSettings.nightMode) {
            case 0:
                if (ReaderSettings.dayBrightness < 255) {
                    ReaderSettings.dayBrightness++;
                    lightProgress.updateCursor(ReaderSettings.dayBrightness,
                            0);
                    applyBrightness(ReaderSettings.dayBrightness);
                    // At the cap of 255 the tip reads 230*100/230 = 100%.
                    ReadingMenu.getInstance().showTip((ReaderSettings.dayBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    lightButtonComponent.setLightOn(false);
                }
                break;
            case 1:
                if (ReaderSettings.nightBrightness < 255) {
                    ReaderSettings.nightBrightness++;
                    lightProgress.updateCursor(ReaderSettings.nightBrightness,
                            0);
                    applyBrightness(ReaderSettings.nightBrightness);
                    ReadingMenu.getInstance().showTip((ReaderSettings.nightBrightness - 25)
                            * 100 / (255 - 25) + "%", 35);
                    lightButtonComponent.setLightOn(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full screen (the PDF viewer) and windowed modes take different paths.
     */
    public static void applyBrightness(int i) {
        // The full-screen check is made on every call, so the value goes to whichever screen is
        // active at the moment of the step.
        if (ReaderController.getInstance().isFullScreen()) {
            PdfContext.getInstance().getActivity().setScreenBrightness(i);
        } else {
            MyBookActivity.setWindowBrightness(MyBookActivity.instance, i);
        }
    }

    /**
     * Sets the light toggle's state directly, without touching the stored brightness or the
     * screen.
     */
    public void setLightEnabled(final boolean on) {
        lightButtonComponent.setLightOn(on);
    }

    /**
     * Resets the panel's mode to 0 and puts the active mode's stored brightness on the slider,
     * scaled so that 25 maps to 0 and 255 to 10000. For example, 140 gives 115*10000/230 = 5000.
     * Any other nightMode leaves the slider value unchanged, but the slider is still redrawn.
     */
    public void refreshProgress() {
        this.mode = 0;
        switch (ReaderSettings.nightMode) {
            case 0:
                lightProgress.setProgress((ReaderSettings.dayBrightness - 25) * 10000
                        / (255 - 25));
                break;
            case 1:
                lightProgress.setProgress((ReaderSettings.nightBrightness - 25) * 10000
                        / (255 - 25));
                break;
            default:
                break;
        }
        lightProgress.invalidate();
    }
}
