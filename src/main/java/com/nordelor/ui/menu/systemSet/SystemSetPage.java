/*
 * Builds and runs a two-tab settings panel: a basic tab with font, text encoding, page-turn mode,
 * backlight and backup/restore, and a read tab with a day/night theme grid. initViews runs once
 * inflation finishes. It scans the system and user font folders, inflates both tab pages, and
 * hands this page to small listener classes that write into its package-private fields. Those
 * listeners change ReaderSettings at once. saveSettings later applies the theme, any changed
 * page-turn mode and any chosen charset to the open reader, then persists everything through
 * BookDatabase.
 */
package com.nordelor.ui.menu.systemSet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.tipmenu.M_ProgressBar;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_Set;
import com.nordelor.ui.menu.themeSet.ThemeGridView;
import com.nordelor.ui.menu.themeSet.ThemeMenuPopup;
import com.nordelor.ui.menu.themeSet.ThemeRepository;
import com.nordelor.ui.page.tipComponent.EncodingDialog;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemSetPage extends LinearLayout
{
    /**
     * Both constructors set this, so it holds the most recently constructed page; getInstance
     * builds a new page only when none exists yet.
     */
    private static SystemSetPage instance;

    /**
     * Used for string, drawable and inflater lookups, and handed on to the listeners, the dialogs
     * and the theme popup.
     */
    Context context = null;

    Button basicTabButton;

    /**
     * Inflated from page_systemset_basic in initViews. The two tab listeners move this view and
     * readPage in and out of tabContainer.
     */
    View basicPage;

    View readPage;

    Button readTabButton;

    private ImageButton gestureButton;

    private ImageView   scrollSelector;

    private ImageView   flipSelector;

    private ImageView   pageCenterLine;

    /**
     * Scanned after the system folder, so a user font whose short name matches a system font
     * already in the list is dropped.
     */
    public static String userFontDir   = File.separator + "sdcard"
                                               + File.separator + "GOBook"
                                               + File.separator + "font";

    /**
     * Scanned first. Every font kept from here adds a path into this folder to fontPaths.
     */
    public static String systemFontDir = File.separator + "system"
                                               + File.separator + "fonts";

    /**
     * Full paths of the listed fonts, in scan order. When the system folder exists, fontLabels
     * begins with the system-font entry, so fontPaths index i belongs to spinner item i + 1.
     */
    List                 fontPaths = new ArrayList();

    /**
     * Array copy of fontLabels made by buildFontNames; it supplies the spinner adapter's items.
     */
    private String[]     fontNames;

    private ArrayAdapter fontAdapter;

    /**
     * Loaded in initViews and reloaded by the day and night listeners; GridRefreshHandler
     * refreshes or redraws it when a message arrives.
     */
    ThemeGridView        themeGrid;

    /**
     * Selects which theme set the grid shows. It starts on day and is changed only by the day and
     * night mode listeners.
     */
    boolean              dayMode   = true;

    /**
     * Display names in spinner order. The font scans also check this list, ignoring case, to skip
     * duplicate short names.
     */
    private List         fontLabels = new ArrayList();

    private ImageView    topLineView;

    private ImageButton  flipButton;

    private ImageButton  scrollButton;

    private ImageView    recoverCenterLine;

    private RelativeLayout tabBar;

    private Button       backupButton;

    private Button       recoverButton;

    LinearLayout         tabContainer;

    TextView             nightModeText;

    TextView             dayModeText;

    Button               nightModeButton;

    Button               dayModeButton;

    /**
     * Page-turn mode captured when the page is constructed. saveSettings compares against this
     * value because the click listeners overwrite ReaderSettings.pageTurnMode immediately.
     */
    private int          savedFlipMode = ReaderSettings.pageTurnMode;

    /**
     * Public so other code can post message 0 (refresh) or 1 (invalidate) for the theme grid; the
     * handler is bound to the thread that constructs the page.
     */
    public Handler       messageHandler = new GridRefreshHandler(this);

    /**
     * -1 means no page-turn button was clicked since construction. The flip, scroll and gesture
     * listeners set it to 0, 1 or 2.
     */
    int                  flipMode = -1;

    /**
     * Book holder taken from BookManager once in initViews. saveSettings and saveFlipMode act on
     * the reader only when its type is 6.
     */
    private PageHolder   reader;

    private ImageView    gestureSelector;

    /**
     * Created anew by FontCodingClickListener on each click and null until then; saveSettings
     * saves a charset only when it is set.
     */
    EncodingDialog       tipDialog;

    private Button       fontCodingButton;

    private TextView     previewText;

    private Spinner      fontSpinner;

    private M_ProgressBar backlightBar;

    /**
     * Registers itself as the shared instance. Child views are looked up later in onFinishInflate,
     * not here.
     */
    public SystemSetPage( Context context )
    {
        super( context );
        this.context = context;
        instance = this;
    }

    /**
     * Constructor used by layout inflation, so an inflated page becomes the shared instance.
     */
    public SystemSetPage( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.context = context;
        instance = this;
    }

    /**
     * A page built here from the application context is never inflated, so onFinishInflate, and
     * with it initViews, is not triggered for it.
     */
    public static SystemSetPage getInstance()
    {
        if ( instance == null )
            instance = new SystemSetPage( MyBookActivity.appContext );
        return instance;
    }

    @Override
    protected void onFinishInflate()
    {
        // The layout's children exist only after this call, so initViews has to come after it.
        super.onFinishInflate();
        initViews();
    }

    /**
     * 保存设置，翻页方式或编码有改动时返回false
     */
    public boolean saveSettings()
    {
        // Starts true and becomes false only when a changed page-turn mode is switched or a
        // charset is saved below.
        boolean reDraw = true;
        // Only a reader of type 6 gets the theme, the mode and the charset applied; for any other
        // reader, or none, the settings are only saved.
        if ( reader != null && reader.getType() == 6 )
        {
            // nightMode 0 picks the day theme and any other value the night theme. The theme is
            // reapplied on every save, changed or not.
            if ( ReaderSettings.nightMode == 0 )
            {
                MyBookActivity.getInstance().bookViewController.setBookData( ThemeRepository
                .getInstance().findTheme( 0,
                                          ReaderSettings.dayThemeId ) );

            }
            else
            {
                MyBookActivity.getInstance().bookViewController.setBookData( ThemeRepository
                .getInstance().findTheme( 1,
                                          ReaderSettings.nightThemeId ) );
            }

            // Example: pageTurnMode was 0 at construction and the user taps scroll, so flipMode is
            // 1 and the reader is switched. Tapping flip again sets 0, which equals savedFlipMode,
            // so nothing is switched.
            if ( flipMode != -1 && savedFlipMode != flipMode )
            {
                saveFlipMode( flipMode );
                reDraw = false;
            }

            // The charset is saved only for file type 2, and only after the encoding dialog has
            // been opened at least once.
            if ( tipDialog != null && 2 == ReaderController
            .getInstance().getFileType() )
            {
                tipDialog.saveCharset();
                reDraw = false;

            }
        }
        // Runs for every reader type, including when reader is null.
        BookDatabase.getInstance().saveAllSettings();
        return reDraw;
    }

    @SuppressWarnings("deprecation")
    protected void initViews()
    {
        // Captured once; saveSettings and saveFlipMode use this value rather than asking
        // BookManager again.
        reader = BookManager.getInstance().getCurrent();
        fontLabels.clear();
        // System fonts are scanned before user fonts, so on a duplicate short name the system
        // entry wins. buildFontNames must follow both scans to copy the final label order.
        scanSystemFonts();
        scanUserFonts();
        buildFontNames();
        setBackgroundDrawable( new ColorDrawable( 0xffd8d9db ) );

        // tabs
        Drawable leftSelDrawable = SkinManager.getCurrentDrawable( context,
                                                                  "button_left_n",
                                                                   R.drawable.button_left_n );
        Drawable leftUnSelDrawable = SkinManager.getCurrentDrawable( context,
                                                                    "button_left_y",
                                                                     R.drawable.button_left_y );
        Drawable rightSelDrawable = SkinManager.getCurrentDrawable( context,
                                                                   "button_right_n",
                                                                    R.drawable.button_right_n );
        Drawable rightUnSelDrawable = SkinManager.getCurrentDrawable( context,
                                                                     "button_right_y",
                                                                      R.drawable.button_right_y );

        // The starting backgrounds match the pair BasicTabClickListener applies, so the basic tab
        // already looks selected before any click.
        basicTabButton = (Button) findViewById( R.id.systemset_basicBtn );
        basicTabButton.setTextColor( Color.WHITE );
        basicTabButton.setText( R.string.menu_basic_setting );
        basicTabButton.setBackgroundDrawable( leftUnSelDrawable );
        readTabButton = (Button) findViewById( R.id.systemset_readBtn );
        readTabButton.setTextColor( Color.WHITE );
        readTabButton.setText( R.string.menu_theme );
        readTabButton.setBackgroundDrawable( rightSelDrawable );

        tabBar = (RelativeLayout) findViewById( R.id.tabLayout );

        Drawable drawable = SkinManager.getCurrentDrawable( context, "title",
                                                            R.drawable.title );
        tabBar.setBackgroundDrawable( drawable );

        tabContainer = (LinearLayout) findViewById( R.id.parent );
        LayoutInflater li = (LayoutInflater) context
        .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        basicPage = li.inflate( R.layout.page_systemset_basic, null );
        basicPage.setBackgroundDrawable( new ColorDrawable( 0xffd8d9db ) );
        readPage = li.inflate( R.layout.page_systemset_read, null );
        readPage.setBackgroundDrawable( new ColorDrawable( 0xffd8d9db ) );
        // Only the basic page is attached at start; readPage stays detached until its tab is
        // clicked.
        tabContainer.addView( basicPage );

        basicTabButton.setOnClickListener( new BasicTabClickListener( this,
                                                                      leftUnSelDrawable,
                                                                      rightSelDrawable ) );
        readTabButton.setOnClickListener( new ReadTabClickListener( this,
                                                                   leftSelDrawable,
                                                                    rightUnSelDrawable ) );
        topLineView = (ImageView) findViewById( R.id.topline );
        topLineView.setImageDrawable( SkinManager.getCurrentDrawable( context,
                                                                     "topline",
                                                                      R.drawable.topline ) );

        Drawable backDrawable = SkinManager
        .getCurrentDrawable( context, "preview_bg", R.drawable.preview_bg );
        previewText = (TextView) basicPage.findViewById( R.id.preview );
        RelativeLayout previewLayout = (RelativeLayout) basicPage
        .findViewById( R.id.preview_layout );

        previewLayout.setBackgroundDrawable( backDrawable );

        final RelativeLayout layout02 = (RelativeLayout) basicPage
        .findViewById( R.id.layout02 );

        fontSpinner = (Spinner) basicPage.findViewById( R.id.fontSet_spinner );
        fontSpinner.setBackgroundDrawable( SkinManager.getCurrentDrawable( context,
                "fontset_spinner", R.drawable.fontset_spinner ) );
        fontSpinner.setPrompt( context.getString( R.string.font_set ) );
        // The adapter gets fontNames, which was built from fontLabels, so spinner positions follow
        // the fontLabels order.
        fontAdapter = new ArrayAdapter( MyBookActivity.getInstance(),
                R.layout.my_fset_spinner, fontNames );
        fontAdapter
                .setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        fontSpinner.setAdapter( fontAdapter );
        int len = fontPaths.size();
        // Example: with fontPaths [a, b] and customFontPath b, the loop matches at i = 1 and
        // selects item 2. An empty or unset path selects item 0, the system font.
        if ( ReaderSettings.customFontPath != null && ReaderSettings.customFontPath.length() > 0 )
        {
            for ( int i = 0; i < len; i++ )
            {
                String str = (String) fontPaths.get( i );
                if ( str.equals( ReaderSettings.customFontPath ) )
                {
                    // item 0 is the system font
                    fontSpinner.setSelection( i + 1 );
                }
            }
        }
        else
        {
            fontSpinner.setSelection( 0 );
        }
        fontSpinner.setOnItemSelectedListener( new FontSelectedListener( this ) );

        // 编码
        fontCodingButton = (Button) basicPage.findViewById( R.id.fontCoding );
        fontCodingButton.setTextColor( ColorPalette.systemsetRSubTitle2TextColor );
        fontCodingButton.setBackgroundDrawable( SkinManager.getCurrentDrawable( context,
                "fontset_spinner", R.drawable.fontset_spinner ) );
        // Each click builds a fresh EncodingDialog and stores it in tipDialog.
        fontCodingButton.setOnClickListener( new FontCodingClickListener( this ) );

        // The same divider bitmap is used for both the page-turn row and the backup row further
        // down.
        BitmapDrawable dline = SkinManager.getCurrentBitmapDrawable( context,
                                                               "setitem_line",
                                                               R.drawable.setitem_line );
        pageCenterLine = (ImageView) layout02.findViewById( R.id.center_line );
        pageCenterLine.setBackgroundDrawable( dline );

        // One selector bitmap is shared by all three page-turn options; setFlipMode keeps just one
        // of them visible.
        BitmapDrawable flipSelDrawable = SkinManager.getCurrentBitmapDrawable( context,
                                                                         "flip_sel",
                                                                          R.drawable.flip_sel );
        flipSelector = (ImageView) basicPage.findViewById( R.id.flip_sel );
        flipSelector.setImageDrawable( flipSelDrawable );
        scrollSelector = (ImageView) basicPage.findViewById( R.id.scroll_sel );
        scrollSelector.setImageDrawable( flipSelDrawable );
        gestureSelector = (ImageView) basicPage.findViewById( R.id.gesture_sel );
        gestureSelector.setImageDrawable( flipSelDrawable );

        // Must follow the three selector lookups above, because setFlipMode changes those views.
        setFlipMode( ReaderSettings.pageTurnMode );

        Drawable flipBgDrawable = SkinManager.getCurrentBitmapDrawable( context, "flip_bg", R.drawable.flip_bg );
        flipButton = (ImageButton) basicPage.findViewById( R.id.flip_btn );
        flipButton.setBackgroundDrawable( flipBgDrawable );
        // Each page-turn listener sets flipMode and ReaderSettings.pageTurnMode at once; the
        // reader itself is switched only in saveSettings.
        flipButton.setOnClickListener( new FlipClickListener( this ) );

        Drawable scrollRes = SkinManager.getCurrentBitmapDrawable( context,
                                                                   "scroll_bg",
                                                                    R.drawable.scroll_bg );
        scrollButton = (ImageButton) basicPage.findViewById( R.id.scroll_btn );
        scrollButton.setBackgroundDrawable( scrollRes );
        scrollButton.setOnClickListener( new ScrollClickListener( this ) );

        Drawable gestureRes = SkinManager.getCurrentBitmapDrawable( context,
                                                                    "gesture_bg",
                                                                    R.drawable.gesture_bg );
        gestureButton = (ImageButton) basicPage.findViewById( R.id.gesture_btn );
        gestureButton.setBackgroundDrawable( gestureRes );
        gestureButton.setOnClickListener( new GestureClickListener( this ) );

        // backlight
        backlightBar = (M_ProgressBar) basicPage
        .findViewById( R.id.backlightPro );
        backlightBar.setMode( 1 );
        Tip_Set.mode = 0;
        backlightBar.restoreProgress( ReaderSettings.screenOffMode );

        // 备份恢复
        RelativeLayout recoverLayout = (RelativeLayout) basicPage
        .findViewById( R.id.backup_recover_layout );
        backupButton = (Button) basicPage.findViewById( R.id.backup );
        backupButton.setOnClickListener( new BackupClickListener( this ) );

        recoverButton = (Button) basicPage.findViewById( R.id.recover );
        // Restore checks for mounted external storage before it opens its dialog.
        recoverButton.setOnClickListener( new RecoverClickListener( this ) );
        recoverCenterLine = (ImageView) recoverLayout.findViewById( R.id.center_line );
        recoverCenterLine.setBackgroundDrawable( dline );

        // readPage

        themeGrid = (ThemeGridView) readPage.findViewById( R.id.themeGridView );
        // The grid is set up with this page before its themes are loaded, and it starts on the day
        // themes because dayMode begins true.
        themeGrid.setup( this, context );
        themeGrid.loadThemes( dayMode );

        Drawable daymodeBtnSel = SkinManager
        .getCurrentDrawable( context, "btn_daymode_bg", R.drawable.btn_daymode_bg );
        Drawable daymodeBtnUnSel = SkinManager
        .getCurrentDrawable( context, "btn_daymode_bg", R.drawable.btn_daymode_bg );
        Drawable nightmodeBtnUnSel = SkinManager
        .getCurrentDrawable( context, "mode_btn_unsel", R.drawable.mode_btn_unsel );

        dayModeText = (TextView) readPage.findViewById( R.id.daymode_tv );
        nightModeText = (TextView) readPage.findViewById( R.id.nightmode_tv );
        dayModeButton = (Button) readPage.findViewById( R.id.daymode );
        dayModeButton.setBackgroundDrawable( daymodeBtnSel );
        dayModeText.setText( R.string.day_theme );
        // The label colors match DayModeClickListener's selected state, so the page opens with day
        // shown as chosen.
        dayModeText.setTextColor( 0xff2274b9 );
        dayModeText.setTextSize( 15 );

        nightModeButton = (Button) readPage.findViewById( R.id.nightmode );
        nightModeButton.setBackgroundDrawable( nightmodeBtnUnSel );
        nightModeText.setText( R.string.night_theme );
        nightModeText.setTextColor( 0xff626262 );
        nightModeText.setTextSize( 15 );

        // The day listener applies the same drawables as the starting backgrounds set above. The
        // night listener gets nightmodeBtnUnSel as its first drawable and daymodeBtnUnSel as its
        // second.
        dayModeButton.setOnClickListener( new DayModeClickListener( this,
                                                                   daymodeBtnSel,
                                                                    nightmodeBtnUnSel ) );
        nightModeButton.setOnClickListener( new NightModeClickListener( this,
                                                                       nightmodeBtnUnSel,
                                                                        daymodeBtnUnSel ) );
    }

    /**
     * Shows exactly one of the three selector marks: 0 flip, 1 scroll, 2 gesture. Any other value,
     * including -1, leaves the marks as they are.
     */
    void setFlipMode( int mode )
    {
        switch ( mode )
        {
            case 0:
                flipSelector.setVisibility( VISIBLE );
                scrollSelector.setVisibility( INVISIBLE );
                gestureSelector.setVisibility( INVISIBLE );
                break;
            case 1:
                flipSelector.setVisibility( INVISIBLE );
                scrollSelector.setVisibility( VISIBLE );
                gestureSelector.setVisibility( INVISIBLE );
                break;
            case 2:
                flipSelector.setVisibility( INVISIBLE );
                scrollSelector.setVisibility( INVISIBLE );
                gestureSelector.setVisibility( VISIBLE );
                break;
        }
    }

    // 保存翻页方式的设置
    private void saveFlipMode( int mode )
    {
        // Passes the current ReaderSettings.pageTurnMode, already set by the clicked listener, to
        // the controller together with savedFlipMode.
        if ( reader != null
        && reader.getType() == 6 )
        {
            if ( MyBookActivity.getInstance() != null )
            {
                ReaderController.getInstance().switchMode( ReaderSettings.pageTurnMode,
                                                          savedFlipMode );
            }
            // Saving happens for a type-6 reader even when MyBookActivity is not available and no
            // switch was made.
            BookDatabase.getInstance().saveAllSettings();
        }
    }

    /**
     * The null check lets callers set the label before initViews has found the button, for example
     * on a page built by getInstance.
     */
    public void setCodingLabel( String label )
    {
        if ( fontCodingButton != null )
            fontCodingButton.setText( label );
    }

    /**
     * Adds the system-font label first, then one label and one path for each file kept. The label
     * is added only when the folder exists, and it gives fontPaths its one-item offset from the
     * spinner.
     */
    private void scanSystemFonts()
    {
        File systemFont = new File( systemFontDir );
        if ( systemFont.exists() )
        {
            fontLabels.add( context.getString( R.string.sys_font ) );
            File[] files = systemFont.listFiles();
            // listFiles returns null when the folder cannot be read. By that point the system
            // label has already been added.
            if ( files == null )
            {
                return;
            }
            for ( int i = 0; i < files.length; i++ )
            {
                if ( files[i].isDirectory() )
                {
                    continue;
                }
                else
                {
                    String fileName = files[i].getName();
                    // The file name is kept in its original case for the stored path, while
                    // matching uses the lowercased copy.
                    String orginalfileName = new String( fileName );
                    // Example: DroidSans-Bold.ttf lowercases and splits on .ttf to
                    // [droidsans-bold], then on droid to [, sans-bold], giving sans-bold, then on
                    // - to [sans, bold], giving sans. A name that splits into more than one piece
                    // here is skipped.
                    String[] numbersParts = fileName.toLowerCase().split( ".ttf" );
                    if ( numbersParts != null && numbersParts.length == 1 )
                    {
                        String name = numbersParts[0];
                        numbersParts = name.split( "droid" );
                        if ( numbersParts != null && numbersParts.length == 2 )
                        {
                            name = numbersParts[1];
                        }
                        numbersParts = name.split( "-" );
                        if ( numbersParts != null && numbersParts.length == 2 )
                        {
                            name = numbersParts[0];
                        }
                        // Files whose names contain androidclock are left out whatever their short
                        // name, and so is any font whose short name is already listed.
                        if ( containsFontName( fontLabels, name )
                        || orginalfileName.toLowerCase().contains( "androidclock" ) )
                        {
                            continue;
                        }
                        else
                        {
                            fontLabels.add( name );
                            fontPaths.add( systemFontDir
                            + File.separator + orginalfileName );
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same name reduction as the system scan, but adds no leading label and has no clock
     * exclusion; a missing folder adds nothing.
     */
    private void scanUserFonts()
    {
        File userFont = new File( userFontDir );
        if ( userFont.exists() )
        {
            File[] files = userFont.listFiles();
            if ( files == null )
            {
                return;
            }
            for ( int i = 0; i < files.length; i++ )
            {
                if ( files[i].isDirectory() )
                {
                    continue;
                }
                else
                {
                    String fileName = files[i].getName();
                    String orginalfileName = new String( fileName );
                    String[] numbersParts = fileName.toLowerCase().split( ".ttf" );
                    if ( numbersParts != null && numbersParts.length == 1 )
                    {
                        String name = numbersParts[0];
                        numbersParts = name.split( "droid" );
                        if ( numbersParts != null && numbersParts.length == 2 )
                        {
                            name = numbersParts[1];
                        }
                        numbersParts = name.split( "-" );
                        if ( numbersParts != null && numbersParts.length == 2 )
                        {
                            name = numbersParts[0];
                        }
                        // The check runs against labels that already include every system font, so
                        // system fonts take precedence over user fonts with the same short name.
                        if ( containsFontName( fontLabels, name ) )
                        {
                            continue;
                        }
                        else
                        {
                            fontLabels.add( name );
                            fontPaths.add( userFontDir
                            + File.separator + orginalfileName );
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies fontLabels into the String array that the spinner adapter is built from; it has to
     * run after both scans.
     */
    private void buildFontNames()
    {
        int size = fontLabels.size();
        String[] names = new String[size];
        for ( int i = 0; i < size; i++ )
        {
            names[i] = (String) fontLabels.get( i );
        }
        fontNames = names;
    }

    /**
     * Linear search that ignores case; an empty list returns false.
     */
    private static boolean containsFontName( List list, String name )
    {
        int size = list.size();
        for ( int i = 0; i < size; i++ )
        {
            String listName = (String) list.get( i );
            if ( name.equalsIgnoreCase(listName) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the typeface that selectFont stored in ThemeRepository, so it shows the new choice
     * only when called after selectFont.
     */
    final void applyPreviewFont()
    {
        // Show the preview text in the selected font
        previewText.setTypeface( ThemeRepository.getInstance().typeface );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean result = false;
        // Every key, back included, ends in the superclass handler; back first closes an open
        // theme popup.
        switch ( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                if ( ThemeMenuPopup.getInstance( context,
                                                 ThemeMenuPopup.themeMode )
                .isShowing() )
                {
                    ThemeMenuPopup.getInstance( context,
                                                ThemeMenuPopup.themeMode )
                    .dismiss();
                }
                // fall through
            default:
                result = super.onKeyDown( keyCode, event );
                break;
        }

        return result;
    }

    /**
     * @param path path to fontfile
     */
    public void selectFont( String path )
    {
        // null and empty both mean the default font and leave customFontPath empty.
        if ( path == null || path.length() == 0 )
        {
            // load default font
            ReaderSettings.customFontPath = "";
            // Example: spinner position 0 calls this with null, which sets the default typeface in
            // its normal style.
            Typeface tf = Typeface.create( Typeface.DEFAULT, Typeface.NORMAL );
            ThemeRepository.getInstance().typeface = tf;
        }
        else
        {
            // The path is stored even when the file is missing or fails to load. In that case
            // ThemeRepository keeps its previous typeface, and that is what the reader receives.
            ReaderSettings.customFontPath = path;
            if ( new File( path ).exists() )
            {
                Typeface tf = null;
                try
                {
                    tf = Typeface.createFromFile( path );
                    if ( tf != null )
                        ThemeRepository.getInstance().typeface = tf;
                }
                catch ( Exception e )
                {
                    // A failed load is only logged; the previous typeface stays in place.
                    e.printStackTrace();
                }
            }
        }
        // Runs for every path and pushes whatever typeface ThemeRepository now holds to the
        // reader.
        ReaderController.getInstance()
        .setTypeface( ThemeRepository.getInstance().typeface );

        // FontSelectedListener saves all settings again right after this call returns.
        BookDatabase.getInstance().saveAllSettings();
    }

    /**
     * Any exception from the state query is logged and reported as not mounted.
     */
    public static boolean isExternalStorageMounted()
    {
        try
        {
            // 判断SD卡是否存在
            boolean sdCardExist = Environment.getExternalStorageState()
            .equals( android.os.Environment.MEDIA_MOUNTED );
            return sdCardExist;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }
}
