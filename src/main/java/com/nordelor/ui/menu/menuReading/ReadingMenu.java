/*
 * Builds a full-screen popup reading menu with top, bottom and tip panels, and carries out their
 * numeric action codes on the reader, PDF bookmarks, orientation, day or night theme and saved
 * settings. getInstance keeps one menu per activity. Which activity is used depends on full-screen
 * state, and a new menu is built whenever that activity changes. dismiss clears the instance, so
 * the next getInstance builds a fresh one. show first picks a mode: 2 in full screen, otherwise 0
 * when nightMode is 0 and 1 when it is not. It then hands that mode to each panel. A floating tip
 * label is added to the layout through a posted runnable, shown by showTip and hidden one second
 * later by hideTipTask.
 */
package com.nordelor.ui.menu.menuReading;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_SetLight;
import com.nordelor.ui.menu.themeSet.ThemeRepository;

import org.lanreren.core.BaseViewerActivity;

public class ReadingMenu {
    /**
     * Shared menu; set to null by dismiss so that getInstance rebuilds it.
     */
    public static ReadingMenu instance;
    /**
     * Activity the current instance was built for, compared by identity in getInstance and used by
     * createTipView to inflate the tip label.
     */
    private static Activity activity;
    RelativeLayout layout;
    private PopupWindow popupWindow;
    private TopMenu_R topMenu;
    private BottomMenu_R bottomMenu;
    public TipMenu_R tipMenu;
    /**
     * Page passed to bookmark add and remove; show sets it in mode 2 and updateProgress also sets
     * it.
     */
    public int currentPage;
    public int mode = 0;

    public static ReadingMenu getInstance() {
        Activity currentActivity;
        if (ReaderController.getInstance().isFullScreen()) {
            currentActivity = org.lanreren.pdfdroid.PdfContext.getInstance().getActivity();
        } else {
            currentActivity = MyBookActivity.getInstance();
        }
        // A new menu is built when none exists or when the reader has moved between the
        // full-screen PDF activity and the book activity, so the views are inflated from the
        // activity now in use.
        if (instance == null || currentActivity != activity) {
            activity = currentActivity;
            instance = new ReadingMenu(activity);
        }
        return instance;
    }

    public boolean isShowing() {
        // False when the constructor was given a null context and no popup was created.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Only a dismiss that actually has a popup clears the instance.
            instance = null;
        }
    }

    /**
     * With a null context no views or popup are created; isShowing and dismiss check for the
     * missing popup, while the other methods expect the views to exist.
     */
    public ReadingMenu(Context context) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.menu_read_layout, null, false);
            layout = (RelativeLayout) rootView.findViewById(R.id.layout);
            topMenu = (TopMenu_R) rootView.findViewById(R.id.top_menu);
            bottomMenu = (BottomMenu_R) rootView.findViewById(R.id.bottom_menu);
            tipMenu = (TipMenu_R) rootView.findViewById(R.id.tip_menu);
            // Created without a size; show sets the size to the full screen each time before
            // showing.
            popupWindow = new PopupWindow(rootView);
            popupWindow.setOutsideTouchable(true);
            // createTipView inflates from the static activity field, which getInstance sets before
            // it calls this constructor.
            createTipView();
        }
    }

    public void show(View source) {
        // The mode must be decided first, because the panels and the tip layout chosen below
        // depend on it.
        detectMode();
        if (mode == 2) {
            currentPage = org.lanreren.pdfdroid.PdfContext.getInstance().getCurrentPage();
        }
        topMenu.bind(mode, this);
        bottomMenu.setMenu(mode, this);
        if (mode == 2) {
            // Full screen uses tip layout 1; day and night both use layout 0.
            tipMenu.show(1, this);
        } else {
            tipMenu.show(0, this);
        }
        // The layout fills the whole popup, so a touch on any area the panels do not handle closes
        // the menu.
        layout.setOnTouchListener(new MenuDismissListener(this));
        // Sized to the screen so that the layout covers everything and catches those taps.
        popupWindow.setWidth(DisplayConfig.screenWidth);
        popupWindow.setHeight(DisplayConfig.screenHeight);
        popupWindow.showAtLocation(source, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void detectMode() {
        // Full screen takes precedence: a night-mode reader in full screen still gets mode 2.
        if (ReaderController.getInstance().isFullScreen()) {
            mode = 2;
        } else if (ReaderSettings.nightMode == 0) {
            mode = 0;
        } else {
            mode = 1;
        }
    }

    // Dispatches a menu action by its numeric code.
    public void handleAction(int action) {
        switch (action) {
            case 0:
                // Closes this popup and then the main activity's overlays as well.
                dismiss();
                BaseViewerActivity.mainActivity.closeOverlays();
                break;
            case 1:
            // Codes 1 and 16 share one behaviour: both post message 34 to the main screen.
            case 16:
                MyBookActivity.mainScreen.postMessage(34);
                break;
            case 2:
                // Bookmarks currentPage, then refreshes the PDF tip's page info when that tip
                // exists.
                org.lanreren.pdfdroid.PdfContext.getInstance().addBookmark(currentPage);
                if (tipMenu.proPdfTip != null) {
                    tipMenu.proPdfTip.refreshPageInfo();
                }
                break;
            case 3:
                // The page only advances when getMode().hasContent() is false.
                if (!ReaderController.getInstance().getMode().hasContent()) {
                    ReaderController.getInstance().nextPage();
                }
                break;
            case 4:
                // Sent by the top menu's flag button when it clears the flag outside full screen.
                ReaderController.getInstance().resumeReading();
                break;
            case 5:
                // Removes the bookmark on currentPage, then refreshes the PDF tip in the same way
                // as code 2.
                org.lanreren.pdfdroid.PdfContext.getInstance().removeBookmark(currentPage);
                if (tipMenu.proPdfTip != null) {
                    tipMenu.proPdfTip.refreshPageInfo();
                }
                break;
            case 6:
                // Any stored value other than 1 becomes 1, so orientation alternates between 1 and
                // 0.
                if (ReaderSettings.defaultOrientation == 1) {
                    ReaderSettings.defaultOrientation = 0;
                } else {
                    ReaderSettings.defaultOrientation = 1;
                }
                MyBookActivity.getInstance().switchOrientation(ReaderSettings.defaultOrientation, true);
                // The new orientation is saved before the menu closes.
                BookDatabase.getInstance().saveAllSettings();
                dismiss();
                break;
            case 7:
                // Clears every PDF bookmark, closes the menu, then saves the settings.
                org.lanreren.pdfdroid.PdfContext.getInstance().clearBookmarks();
                dismiss();
                BookDatabase.getInstance().saveAllSettings();
                break;
            case 8:
                // Codes 8, 9, 13 and 14 only swap the tip panel, to layouts 5, 2, 3 and 4 in that
                // order.
                tipMenu.show(5, this);
                break;
            case 9:
                tipMenu.show(2, this);
                break;
            case 10:
                // The theme and brightness change only when currently in day mode, and brightness
                // is left alone while useSystemBrightness is 1. The menu is dismissed and settings
                // saved either way.
                if (ReaderSettings.nightMode == 0) {
                    MyBookActivity.getInstance().bookViewController.setBookData(
                            ThemeRepository.getInstance().findTheme(1, ReaderSettings.nightThemeId));
                    if (ReaderSettings.useSystemBrightness != 1) {
                        Tip_SetLight.applyBrightness(ReaderSettings.nightBrightness);
                    }
                    ReaderSettings.nightMode = 1;
                }
                dismiss();
                BookDatabase.getInstance().saveAllSettings();
                break;
            case 11:
                // Mirror of code 10: the day theme and day brightness are applied only when night
                // mode is currently on.
                if (ReaderSettings.nightMode == 1) {
                    MyBookActivity.getInstance().bookViewController.setBookData(
                            ThemeRepository.getInstance().findTheme(0, ReaderSettings.dayThemeId));
                    if (ReaderSettings.useSystemBrightness != 1) {
                        Tip_SetLight.applyBrightness(ReaderSettings.dayBrightness);
                    }
                    ReaderSettings.nightMode = 0;
                }
                dismiss();
                BookDatabase.getInstance().saveAllSettings();
                break;
            case 12:
                // Posts message 50 to the main screen and leaves the menu open.
                MyBookActivity.mainScreen.postMessage(50);
                break;
            case 13:
                tipMenu.show(3, this);
                break;
            case 14:
                tipMenu.show(4, this);
                break;
            case 15:
                topMenu.refresh();
                break;
        }
    }

    /**
     * Field initializers run before the constructor body whatever their order in the file, so
     * handler and hideTipTask already exist when the constructor calls createTipView.
     */
    public Handler handler = new Handler();
    public TextView tipView;
    /**
     * Text of the most recent showTip call, kept after the label is hidden.
     */
    public String lastTip = "";
    /**
     * Tracks visibility so that showTip and hideTip change it only on a real transition.
     */
    public boolean tipShowing;
    public void createTipView() {
        // Inflated without a parent and kept invisible until the first showTip.
        tipView = (TextView) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tip_dialog_style02, null);
        tipView.setVisibility(View.INVISIBLE);
        // The label joins the layout only when the handler runs TipViewAdder, so a showTip before
        // then updates a view that is not yet in the layout.
        handler.post(new TipViewAdder(this));
    }

    /**
     * Each call restarts the 1000 ms hide timer, so rapid tips keep the view up until one second
     * after the last.
     */
    public void showTip(String text, int textSize) {
        if (!tipShowing) {
            tipShowing = true;
            tipView.setVisibility(View.VISIBLE);
        }
        tipView.setText(text);
        tipView.setTextSize(textSize);
        handler.removeCallbacks(hideTipTask);
        handler.postDelayed(hideTipTask, 1000);
        lastTip = text;
    }

    public TipHideTask hideTipTask = new TipHideTask(this);
    /**
     * Called by TipHideTask once no showTip has happened for one second.
     */
    final void hideTip() {
        if (tipShowing) {
            tipShowing = false;
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when the tip panel or its light tip has not been created.
     */
    public void setLight(boolean on) {
        if (tipMenu != null && tipMenu.setLightTip != null) {
            tipMenu.setLightTip.setLightEnabled(on);
        }
    }

    /**
     * Reads the current page and book id from PdfContext, puts that book's name in the top bar's
     * title, then refreshes the top bar.
     */
    public void updateProgress() {
        currentPage = org.lanreren.pdfdroid.PdfContext.getInstance().getCurrentPage();
        int total = org.lanreren.pdfdroid.PdfContext.getInstance().getBookId();
        topMenu.titleView.setText(BookDatabase.getInstance().getBookName(total));
        topMenu.refresh();
    }
}
