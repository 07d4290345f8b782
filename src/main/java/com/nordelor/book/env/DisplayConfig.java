/*
 * Reads the default display's width and density when an activity starts, takes the height from
 * util2.DisplayConfig, hides the title bar, and copies the sizes into ReaderSettings.
 */
package com.nordelor.book.env;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayConfig
{
    public static int screenHeight;
    public static int screenWidth;
    
    public static void applyDisplayMetrics(final Activity activity) {
        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        // Feature 1 is Window.FEATURE_NO_TITLE. Android accepts it only before the activity's
        // content view is set, so this method has to run before setContentView.
        activity.requestWindowFeature(1);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        ReaderSettings.density = displayMetrics.density;
        DisplayConfig.screenWidth = defaultDisplay.getWidth();
        // Height comes from util2.DisplayConfig (display height less the title bar) rather than the
        // display, so util2.DisplayConfig.initMetrics must already have run.
        DisplayConfig.screenHeight = com.nordelor.util2.DisplayConfig.screenHeight;
        // ReaderSettings receives copies of the values, so a later change to one set does not show
        // in the other.
        ReaderSettings.screenWidth = DisplayConfig.screenWidth;
        ReaderSettings.screenHeight = DisplayConfig.screenHeight;
    }
    
    public static int getScreenHeight() {
        return DisplayConfig.screenHeight;
    }
    
    public static int getScreenWidth() {
        return DisplayConfig.screenWidth;
    }
}
