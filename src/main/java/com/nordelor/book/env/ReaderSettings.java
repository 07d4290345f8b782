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
    /** Day (yyyy-MM-dd) of the last daily report; "no_net" when it could not be sent. */
    public static String lastReportDate;
    /** Package URL of the last optional update offered at start-up (offered once per URL). */
    public static String lastUpdateUrl;
    /** Random id of this install (DeviceUtils.getDeviceId), sent with the daily report. */
    public static String deviceId;
    /** Trailing field of the daily report. */
    public static String reportExtra = "";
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

    // Reading settings kept in BookDatabase's settings table (the key in brackets).
    /** Text size in px [1]. */
    public static int fontSize;
    /** Screen orientation of the reader: 0 landscape, 1 portrait [3]. */
    public static int defaultOrientation;
    /** The system screen-off timeouts in ms, day [4] and night [17]. */
    public static int screenTimeout;
    public static int nightScreenTimeout;
    /** Version of the stored settings [5]. */
    public static String dataVersion;
    /** Background image and theme file paths [7], [8]. */
    public static String bgImagePath;
    public static String themePath;
    /** Day and night reading themes [18], [19]. */
    public static int dayThemeId;
    public static int nightThemeId;
    /** 1: follow the system brightness, 0: the app's own day/night values [22]. */
    public static int useSystemBrightness;
    /** 0 day, 1 night: picks the theme and the brightness. */
    public static int nightMode;
    /** The app's own brightness (25..255) by day and by night. */
    public static int dayBrightness;
    public static int nightBrightness;
    /** Screen-off time while reading: 0 one minute, 1 three, 2 five, 3 never. */
    public static int screenOffMode;
    /** 1: other activities (import, bookstore) run full screen. */
    public static int screenMode;
    /** Device class set at start: 2 tablet, 0 phone. */
    public static int x;

    // Page frame of the reading views, in px.
    public static int barHeight;
    public static int bookmarkX;
    public static int clockX;
    public static int progressX;
    /** -1 centres the progress text; any other value puts it left of the clock. */
    public static int centerAlign;
    /** -1 leaves the header untrimmed; any other value trims it to end before the progress. */
    public static int headerAlign;
    public static int footerOffsetY;
    public static int footerTextSize;
    public static int headerTextSize;
    public static int labelTextSize;
    public static int highlightPadding;
    public static int minLineGap;
    public static int padding;
    public static int selectionColor;
    public static int overlayColor;
    public static boolean showUnderline;
    /** Note colours offered when a passage is marked; yellow is the default one. */
    public static int labelColorYellow;
    public static int labelColorGreen;
    public static int labelColorBlue;
    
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
        ReaderSettings.sdcardRoot = File.separator + "sdcard";
        ReaderSettings.importPath = ReaderSettings.sdcardRoot;
        ReaderSettings.fontSize = 24;
        ReaderSettings.defaultOrientation = 1;
        ReaderSettings.dataVersion = "1.4";
        ReaderSettings.bgImagePath = "";
        ReaderSettings.themePath = "";
        ReaderSettings.dayThemeId = 1;
        ReaderSettings.nightThemeId = 1;
        ReaderSettings.useSystemBrightness = 1;
        ReaderSettings.nightMode = 0;
        ReaderSettings.dayBrightness = 180;
        ReaderSettings.nightBrightness = 60;
        ReaderSettings.screenOffMode = 1;
        ReaderSettings.screenMode = 0;
        ReaderSettings.barHeight = 30;
        ReaderSettings.centerAlign = 0;
        ReaderSettings.headerAlign = 0;
        ReaderSettings.footerOffsetY = -8;
        ReaderSettings.footerTextSize = 18;
        ReaderSettings.headerTextSize = 18;
        ReaderSettings.labelTextSize = 18;
        ReaderSettings.highlightPadding = 6;
        ReaderSettings.minLineGap = 10;
        ReaderSettings.padding = 10;
        ReaderSettings.selectionColor = 0x6633B5E5;
        ReaderSettings.overlayColor = 0x66000000;
        ReaderSettings.showUnderline = true;
        ReaderSettings.labelColorYellow = 0x66FFD600;
        ReaderSettings.labelColorGreen = 0x6633CC33;
        ReaderSettings.labelColorBlue = 0x663388FF;
    }
}
