package com.nordelor.book.env;

import java.io.File;

/**
 * Process-wide reader defaults. DisplayConfig.applyDisplayMetrics later overwrites the density and
 * screen size.
 */
public class ReaderSettings
{
    public static String appVersion;
    public static String buildNumber;
    public static boolean autoRefresh;
    public static float density;
    /** UI-language alphabet for the letter index: 0 Latin, 1 Korean, 2 Russian, 3 Polish, 4 Chinese. */
    public static int languageType;
    /** Set by the update check when the update is forced: any key on its dialog exits. */
    public static boolean forceUpdate;
    public static final String downloadPath;
    public static boolean useCustomFont;
    public static String customFontPath;
    public static int marginBottom;
    public static int marginLeft;
    public static int marginRight;
    public static int marginTop;
    public static int titleSize;
    public static int textColumns;
    public static int textRows;
    public static int themeIndex;
    public static String fontFamily;
    public static int lineSpacing;
    public static int textAlign;
    public static int indentLevel;
    public static int paragraphIndent;
    public static int smallGapPx;
    public static int largeGapPx;
    public static int screenWidth;
    public static int screenHeight;
    public static int contentWidth;
    public static int contentHeight;
    public static int pageTurnMode;
    public static int tapAction;
    public static int volumeKeyPaging;
    public static int pageAnimation;
    public static int thumbWidth;
    public static int thumbHeight;
    public static boolean pendingDelete;
    public static int colorDay;
    public static int colorNight;
    public static int colorPaper;
    public static int colorSepia;
    public static int colorText;
    public static String lastDirectory;
    public static int lastPage;
    public static String importPath;
    public static String sdcardRoot;
    public static int showClock;
    public static int showProgress;
    
    static {
        ReaderSettings.marginTop = 12;
        ReaderSettings.marginBottom = 20;
        ReaderSettings.marginLeft = 16;
        ReaderSettings.marginRight = 16;
        // The text area is derived once from a 320x480 base: 320-16-16 = 288 wide and 480-12-20 =
        // 448 high. Later margin changes do not update it.
        ReaderSettings.contentWidth = 320 - ReaderSettings.marginLeft - ReaderSettings.marginRight;
        ReaderSettings.contentHeight = 480 - ReaderSettings.marginTop - ReaderSettings.marginBottom;
        // Zero until DisplayConfig supplies the real size.
        ReaderSettings.screenWidth = 0;
        ReaderSettings.screenHeight = 0;
        // Must be set before the gap sizes below, which read it.
        ReaderSettings.density = 1.5f;
        ReaderSettings.lineSpacing = 1;
        ReaderSettings.textAlign = 17;
        ReaderSettings.titleSize = 12;
        ReaderSettings.indentLevel = -7;
        ReaderSettings.paragraphIndent = 10;
        // Computed from the default density, giving 10*1.5 = 15 and 18*1.5 = 27. They are not
        // recalculated when the real density arrives.
        ReaderSettings.smallGapPx = (int)(10.0f * ReaderSettings.density);
        ReaderSettings.largeGapPx = (int)(18.0f * ReaderSettings.density);
        ReaderSettings.autoRefresh = true;
        ReaderSettings.pageTurnMode = 1;
        ReaderSettings.tapAction = 0;
        ReaderSettings.volumeKeyPaging = 0;
        ReaderSettings.pageAnimation = 1;
        ReaderSettings.showClock = 1;
        ReaderSettings.showProgress = 1;
        ReaderSettings.thumbWidth = 128;
        ReaderSettings.thumbHeight = 128;
        ReaderSettings.pendingDelete = false;
        downloadPath = null;
        ReaderSettings.appVersion = "1.00";
        ReaderSettings.colorDay = -7283731;
        ReaderSettings.colorSepia = -5252262;
        ReaderSettings.colorPaper = -797428;
        ReaderSettings.colorNight = -8471049;
        ReaderSettings.colorText = -13394764;
        ReaderSettings.themeIndex = 1;
        ReaderSettings.useCustomFont = false;
        ReaderSettings.buildNumber = "218";
        ReaderSettings.customFontPath = "";
        ReaderSettings.lastDirectory = "";
        ReaderSettings.importPath = "";
        ReaderSettings.sdcardRoot = File.separator + "sdcard";
    }
}
