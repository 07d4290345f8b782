/*
 * Main activity of an Android e-book reader. onCreate sets up the book database and reader
 * controller, and shelves and opens a file handed over by an ACTION_VIEW intent. It then loads the
 * main layout, starts the bundled-book import and shows the one-time prompts. onResume and onPause
 * save and restore the system screen-off timeout and set the window brightness around reading.
 * Key, back, menu and context-menu handlers branch on the type of BookManager's current page and
 * post numbered messages to the static MainScreen. Screen and text-area sizes live in static
 * fields of DisplayConfig and ReaderSettings that this class recomputes on start, resume and
 * orientation changes.
 */
package com.nordelor.cbbook;

import com.nordelor.ui.page.tipComponent.EncodingDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ClockUtil;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.PageLayout2;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.parse.BookParser;
import com.nordelor.book.parse.CoverCache;
import com.nordelor.book.parse.ParserCache;
import com.nordelor.book.readerui.FlipControl;
import com.nordelor.book.readerui.PageActionListener;
import com.nordelor.book.readerui.ScrollableBookView;
import com.nordelor.book.readerui.SelectionController;
import com.nordelor.bookbridge.ReaderBridge;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.ui.menu.BottomMenuBar;
import com.nordelor.ui.menu.MenuActions;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.menu.systemSet.SystemSetPage;
import com.nordelor.ui.menu.themeSet.ThemeMenuPopup;
import com.nordelor.ui.menu.themeSet.ThemeRepository;
import com.nordelor.ui.page.PageManager;
import com.nordelor.ui.page.Title;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.page.bookManager.BookListView;
import com.nordelor.ui.page.bookManager.GroupListView;
import com.nordelor.ui.page.bookManager.ManageBookList;
import com.nordelor.ui.page.dir_bm.MListAdapter;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.util2.ActivityLauncher;
import com.nordelor.util2.DeviceUtils;
import com.nordelor.util2.FloatWindowsService;

import java.io.File;
import java.util.Timer;

/**
 * Also serves as the item-click listener and as the PageActionListener whose onFlip and onTap
 * callbacks come from the reading view.
 */
public class MyBookActivity extends Activity implements AdapterView.OnItemClickListener, PageActionListener {
	/**
	 * Static so other classes can reach it; assigned from the layout in onCreate and used by most
	 * handlers here to post page messages.
	 */
	public static MainScreen mainScreen;
	public RelativeLayout mainLayout;
	public TextView tipView;
	public WindowManager windowManager;
	
	/**
	 * True from the end of onCreate until onDestroy; onCreate computes display metrics and margins
	 * only while it is false, so a second instance created before the first is destroyed keeps the
	 * earlier values.
	 */
	public static boolean isRunning=false;
	/**
	 * Added to or subtracted from the screen height in onResume and switchOrientation so that the
	 * sizes refer to the area below the status bar.
	 */
	public static int statusBarHeight;
	/**
	 * Set by the constructor rather than by onCreate, and nulled in onDestroy; static helpers such
	 * as dismissMenus and refreshTitle read it.
	 */
	public static MyBookActivity instance;
	
	/**
	 * Computed once when the class loads; 0 when the SDK string does not parse.
	 */
	public static int sdkVersion = getSdkVersion();
	/**
	 * System screen-off timeout captured at each onResume, before the reading page may change it,
	 * and written back in onPause.
	 */
	public static int originalScreenTimeout;
	/**
	 * Row index of the last context-menu target; kept static because the delete confirmation tip
	 * is shown with no position argument.
	 */
	public static int selectedPosition=0;
	/**
	 * System brightness on the 0-255 scale of Settings.System, read in onResume and applied when
	 * the reader follows the system value.
	 */
	public static int systemBrightness;
	/**
	 * File waiting to be shelved and opened: onCreate fills it from an ACTION_VIEW intent and
	 * clears it, and onResume handles and clears any path stored after that.
	 */
	public static String pendingFilePath=null;
	/** The application context, set in onCreate. */
	public static Context appContext;
	/** Set by exitApp: the PDF viewer finishes instead of resuming. */
	public static Object exitRequest;
	/** False on the reading page: the options menu is not offered there. */
	public static boolean menuVisible = true;
		
	public Title titleView;
	
	// tipView
	public boolean tipShowing;
	public InitRunnable hideTipRunnable = new InitRunnable(this);
	public Handler tipHandler = new Handler();
	public String tipText = "";
	/**
	 * Runs RefreshTimerTask once, 150 ms into onCreate's schedule; cancelled in onDestroy.
	 */
	Timer timer = new Timer();
	/** Handles message 0 (status-bar height) and 255 (bundled books imported). */
	public Handler handler = new MessageHandler(this);
	
	/**
	 * Turn controller of the reading view, injected through setBookViewController; it stays null
	 * until set, so every use here checks for null.
	 */
	public FlipControl bookViewController=null;

	public MyBookActivity() {
		instance = this;
	}

	public void setBookViewController(FlipControl bookViewController) {
		this.bookViewController = bookViewController;
	}
	
	/**
	 * Returns the last constructed instance; when there is none it constructs one, whose
	 * constructor stores itself in instance.
	 */
	public static MyBookActivity getInstance() {
		if(instance==null)
			instance = new MyBookActivity();
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		// Cleared because the field is static and would otherwise carry an exit request from an
		// earlier run into this one.
		exitRequest = null;
		// 初始化数据库和阅读控制器
		BookDatabase.setDbPath(getApplicationContext());
		// Evaluated before BookDatabase.getInstance() is first called, so the file check sees the
		// state from before the singleton is requested.
		boolean firstLaunch = isFirstLaunch(); 
		BookDatabase.getInstance(); 
		ReaderController.getInstance().setStore(new ReaderBridge());
		// On a first launch BookParseThread starts in the background; onFirstLaunchSetup does
		// nothing.
		if (firstLaunch){	onFirstLaunchSetup();	new BookParseThread(this).start();	}
		final Intent intent = getIntent();
		// A file opened from another app arrives as ACTION_VIEW, and the path part of its URI is
		// used as a local file path.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			pendingFilePath = intent.getData().getPath();
		}
		Book addedBook=null;
		if(pendingFilePath!=null){
			File bookFile = new File(pendingFilePath);
			String bookTitle = bookFile.getName();
			// The title is the file name without its extension: story.txt has its dot at index 5
			// and gives story, while a name whose only dot is at index 0 is kept whole.
			int index = bookTitle.lastIndexOf('.');
			if (index > 0)
				bookTitle = bookTitle.substring(0, index);
			// getFormatFromName gives -1 for an unsupported name, so such a file is neither
			// shelved nor opened here.
			int format = BookParser.getFormatFromName(pendingFilePath);
			// An unsupported file is not shelved.
			if (format != -1) {
				Book book = new Book(bookTitle, pendingFilePath, format, 0, null, 0);
				addedBook = DirBrowser.addBookToShelf(book);
			}
		}
		// Cleared so the onResume that follows does not shelve and open the same file a second
		// time.
		pendingFilePath = null;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		ensureBookDirectory();
		ensureSettingsDirectory();
		// A start in landscape requests portrait before the layout metrics are computed.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (!isRunning) {
			DisplayConfig.applyDisplayMetrics(this);
			computeLayoutMetrics();
		}
		setContentView(R.layout.main);
		mainLayout = (RelativeLayout) findViewById(R.id.mianLayout);
		mainScreen = (MainScreen) findViewById(R.id.mainScreen);
		com.nordelor.update.AppState.getInstance().checkVersionAtStart(); // start-up check, then the daily report
		titleView = (Title) findViewById(R.id.titleView);
		// With a new book from the intent, the shelf message is posted and the book is opened at
		// its stored chapter, position and height; otherwise only the shelf is shown.
		if (addedBook != null) {
			mainScreen.postMessage(33);
			ReaderController.getInstance().openBook(addedBook.bookId, addedBook.bookPath, addedBook.groupId, addedBook.lastChapter, addedBook.lastRead, addedBook.height);
		} else
			mainScreen.postMessage(33);// 显示书架
		initTipView();
		isRunning = true;// 全局变量，是否初次运行
		// Density-scaled gaps with truncation by the int cast: at density 1.5 they are 15 and 27
		// px.
		ReaderSettings.smallGapPx = (int) (10 * ReaderSettings.density);
		ReaderSettings.largeGapPx = (int) (18 * ReaderSettings.density);
		timer.schedule(new RefreshTimerTask(this), 150);
		BookManager.getInstance().refreshPages();
		// The import and the prompts run after setContentView, because the progress dialog and the
		// delayed toast need the window and mainScreen.
		importBooksIfNeeded();
		findViewById(R.id.online_button).setOnClickListener(new OpenCatalogListener(this));
		// 每个应用只用显示一次提示
		showOnlineTipOnce();
		showHardwareAccelTipIfNeeded();
	}
	/** 强制开启硬件加速时提示 */
	private boolean hardwareAccelPrompted;
	/**
	 * Returns true when this call showed the hardware-acceleration dialog; it happens at most once
	 * per activity instance and only on API level 11 (HONEYCOMB) or later.
	 */
	public boolean showHardwareAccelTipIfNeeded(){
		if (!hardwareAccelPrompted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (ActivityLauncher.isHardwareAccelSupported()) {
				showHardwareAccelDialog();
				return true;
			}
		}
		return false;
	}
	/**
	 * The dialog is built once and cached; a touch outside it does not close it, so one of the two
	 * buttons must be chosen.
	 */
	private void showHardwareAccelDialog() {
		if (!hardwareAccelPrompted) {
			hardwareAccelPrompted = true;
			if (hardwareAccelDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setMessage("强制开启硬件加速,本程序阅读页面将不能使用流畅真实翻页方式,请在 系统设置->开发人员选项->强制进行GPU渲染,取消该开关！\n\n去取消开关-->使用流畅真实翻页方式.\n我不取消-->使用较卡顿上下滚动翻页.");
				builder.setNegativeButton("我不取消", new CancelDialogListener(this) );
				builder.setPositiveButton("去取消开关", new ExitDialogListener(this));
				hardwareAccelDialog = builder.create();
				hardwareAccelDialog.setCanceledOnTouchOutside(false);
			}
			hardwareAccelDialog.show();
		}
	}
	private AlertDialog hardwareAccelDialog;
	/**
	 * The flag in the Setting preferences defaults to false and is committed before the toast is
	 * posted 1.5 s later, so the tip appears on the first start only.
	 */
	private void showOnlineTipOnce(){
		SharedPreferences sp = getSharedPreferences("Setting", MODE_PRIVATE);
		boolean is_show_tip = sp.getBoolean("is_show_online_tip", false);
		if(!is_show_tip){
			sp.edit().putBoolean("is_show_online_tip", true).commit();
			mainScreen.postDelayed(new ShowOnlineToastRunnable(this), 1500);
		}
	}
	/**
	 * Import runs when books were never imported or when book_update_key is not 1; a fresh install
	 * has is_imported false and key 0, so both conditions hold.
	 */
	private void importBooksIfNeeded(){
		SharedPreferences sp = getSharedPreferences("config_file", MODE_PRIVATE);
		int book_update_key = sp.getInt("book_update_key", 0);//版本更新 引入新书
		if(!sp.getBoolean("is_imported", false) || book_update_key != 1){
			// The progress dialog cannot be cancelled by the user and is kept in
			// importProgressDialog while ImportBooksThread works.
			importProgressDialog = new ProgressDialog(this);
			importProgressDialog.setMessage(getString(R.string.importing));
			importProgressDialog.setCancelable(false);
			importProgressDialog.show();
			runImport();
		}
	}
	private void runImport(){
	new ImportBooksThread(this).start();	
	}
	private void onFirstLaunchSetup(){}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Captured before applyScreenTimeoutSetting can overwrite the system setting, so that
		// onPause can restore the user's value.
		originalScreenTimeout = getScreenOffTimeout();
		systemBrightness=getSystemBrightness(this);
		DeviceUtils.updateLanguageSetting();
		// Window brightness follows either the system value just read or the reader's own day or
		// night value.
		applyBrightness(MyBookActivity.getInstance(), ReaderSettings.useSystemBrightness==1 ? true : false);
		PageHolder current = BookManager.getInstance().getCurrent();
		if (current != null && current.getType() == 6)// 阅读页面，应用熄屏时间设置
			applyScreenTimeoutSetting(this);
		else {
			// Off the reading page, any text selection state is reset.
			SelectionController.reset();
		}
		// Outside the reading page the screen is forced to portrait and the content area is
		// recomputed from the full screen size: a 720 x 1280 screen with a 50 px status bar and 32
		// px side margins gives a screen height of 1230 and a content width of 656.
		if (current != null && current.getType() != 6) {
			getInstance().switchOrientation(1, false);
			DisplayConfig.screenWidth = ReaderSettings.screenWidth;
			DisplayConfig.screenHeight = ReaderSettings.screenHeight-statusBarHeight;
			ReaderSettings.contentWidth = DisplayConfig.screenWidth
					- ReaderSettings.marginLeft
					- ReaderSettings.marginRight;
			ReaderSettings.contentHeight = DisplayConfig.screenHeight
					- ReaderSettings.marginBottom
					- ReaderSettings.marginTop;
			// The text layout is configured again with the new content size, so that pages are
			// laid out for the portrait area.
			PageLayout2.getInstance().configure(ReaderSettings.fontSize, ReaderSettings.contentWidth,
					ReaderSettings.contentHeight, ReaderSettings.lineSpacing);
		}
		
		//检查是否有文件打开
		if (pendingFilePath != null) {
			// Same title and format handling as in onCreate, but here an unsupported format exits
			// the app instead of just skipping the file.
			final String bookPath = pendingFilePath;
			File bookFile = new File(bookPath);
			String bookTitle = bookFile.getName();
			int index = bookTitle.lastIndexOf('.');
			if (index > 0)
				bookTitle = bookTitle.substring(0, index);
			int format = BookParser.getFormatFromName(bookPath);
			if (format == -1) {// 不支持的格式
				exitApp();
				return;
			}
			// 存储到数据库
			Book book = new Book(bookTitle, bookPath, format, 0, null, 0);
			book = DirBrowser.addBookToShelf(book);
			
			// An open tip dialog is closed before the new book takes over the screen.
			if (mainScreen != null && mainScreen.tipPage != null) {
				mainScreen.tipPage.dismissDialog();
				mainScreen.tipPage = null;
			}
			// A page turn in progress is stopped before the current book is reset and the new one
			// is opened.
			if (current != null && current.getType() == 6 && bookViewController != null) {
				bookViewController.tryFlip();//如果正在翻页则停止
			}
			if (current != null && current.getType() == 6)
				ReaderController.getInstance().resetBook();//在阅读页且打开新书，重置上本电子书
			ReaderController.getInstance().initMode(ReaderController.getInstance());
			ReaderController.getInstance().openBook(book.bookId, book.bookPath, book.groupId, 
					book.lastChapter, book.lastRead, book.height);
			// A book whose groupId is 4 switches to page 2 and refreshes the screen; any other
			// book posts message 37.
			if (book.groupId != 4)
            	mainScreen.postMessage(37);
            else {
                BookManager.getInstance().switchPage(2);
                PageManager.getInstance().refreshScreen();
            }
		}
		pendingFilePath = null;
		
		// Read again because the file branch above may have changed the current page.
		current = BookManager.getInstance().getCurrent();
		if (current == null
				|| current.getType() != 6
				|| ReaderSettings.useSystemBrightness == 1) {
			// The reading menu's tip menu stays visible only on the reading page and only with the
			// reader's own brightness; in every other case it is hidden.
			if (ReadingMenu.instance != null && ReadingMenu.getInstance().tipMenu != null)
				ReadingMenu.getInstance().tipMenu.hide();
		}
		// Started here and stopped in onPause, so it runs only while the activity is in the
		// foreground.
		FloatWindowsService.start(this, windowManager);
		// Skins are reloaded on every resume, but the colour theme, shelf and title are redrawn
		// only when the skin changed to id 0 from another id.
		int oldSkinId = SkinManager.currentSkinId;//设置皮肤
		SkinManager.getInstance().loadSkins(this);
		if(oldSkinId != SkinManager.currentSkinId && SkinManager.currentSkinId == 0){
			SkinManager.applyColorTheme(this);
			BookManager.getInstance().refreshPages();
			mainScreen.postMessage(33);// 显示书架
			MyBookActivity.getInstance().titleView.refreshView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reading is paused and all settings are saved before the system timeout is put back.
		ReaderController.getInstance().pauseReading();
		// 保存用户的设置
		BookDatabase.getInstance().saveAllSettings();
		//隐藏提示view
		hideTip(); 
		// Restores the value captured in onResume; screen_off_timeout is a system-wide setting, so
		// the reading timeout would otherwise stay in force for other apps.
		setScreenOffTimeout(this, originalScreenTimeout);
		FloatWindowsService.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WindowManager.removeView throws when the view is not attached, so a failure is only
		// logged.
		try {
			windowManager.removeView(tipView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing instance and isRunning lets the next onCreate compute the layout metrics again.
		instance = null;
		isRunning = false;
		timer.cancel();
		// Dialogs are dismissed so they do not outlive the activity's window.
		if (disclaimerDialog != null) {
			disclaimerDialog.dismiss();
		}
		if (hardwareAccelDialog != null) {
			hardwareAccelDialog.dismiss();
		}
		if (mainScreen != null) {
			mainScreen.refreshBookcase();
		}
	}
	
	/**
	 * Full screen on or off for the given activity. Only bits inside the mask change, so turning
	 * it off simply clears FLAG_FULLSCREEN; FLAG_FORCE_NOT_FULLSCREEN lies outside the mask and is
	 * not set.
	 */
	public static void applyScreenMode(Activity activity, boolean fullScreen) {
		if (!fullScreen)
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Shows or hides the options menu (false on the reading page). */
	public static void setMenuVisible(boolean visible) {
		menuVisible = visible;
	}

	/** Redraws the shelf title bar for the current page and skin. */
	public static void refreshTitle() {
		if (instance != null && instance.titleView != null)
			instance.titleView.refreshView();
	}

	/**
	 * Creates the book root folder when it is missing, and calls mkdirs again when the path exists
	 * but is not a folder; any exception is ignored.
	 */
	private void ensureBookDirectory() {
		try {
			File rootBook = new File(ClockUtil.getRootPath());
			if(!rootBook.exists()){
				rootBook.mkdirs();
			}
			if (!rootBook.isDirectory()) {
				rootBook.mkdirs();
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Same handling for the user font folder of the settings page.
	 */
	private void ensureSettingsDirectory() {
		try {
			File settingsDir = new File(SystemSetPage.userFontDir);
			if(!settingsDir.exists()){
				settingsDir.mkdirs();
			}
			if (!settingsDir.isDirectory()) {
				settingsDir.mkdirs();
			}
		} catch (Exception e) {
		}
		
		
	}
	/**
	 * Exit is confirmed through the main screen's tip in mode 3, with -1 and null as extra
	 * arguments.
	 */
	public void showExitConfirm(){
		mainScreen.showTip(getString(R.string.exit_confirmation),
				getString(R.string.enter), getString(R.string.cancel),
				3, -1, null);
	}
	
	/**
	 * Margins scale with density: at density 2.0 they are top 40, bottom 24, left and right 32 px,
	 * and on a 720 px wide screen the content width is 656 and bookmarkX is 620.
	 */
	private void computeLayoutMetrics() {
		ReaderSettings.marginTop = (int) (20 * ReaderSettings.density);
		ReaderSettings.marginBottom = (int) (12 * ReaderSettings.density);
		ReaderSettings.marginLeft = (int) (16 * ReaderSettings.density);
		ReaderSettings.marginRight = (int) (16 * ReaderSettings.density);
		ReaderSettings.contentWidth = DisplayConfig.screenWidth
				- ReaderSettings.marginRight - ReaderSettings.marginLeft;
		ReaderSettings.contentHeight = DisplayConfig.screenHeight
				- ReaderSettings.marginBottom - ReaderSettings.marginTop;
		// The bookmark ribbon sits at the top right corner of the page.
		ReaderSettings.bookmarkX = DisplayConfig.screenWidth - (int) (50 * ReaderSettings.density);
	}
	
	/**
	 * Closes whichever of the reading menu and the bottom bar is showing; it passes the static
	 * instance, so it relies on a live activity.
	 */
	public static void dismissMenus() {
		if (ReadingMenu.getInstance().isShowing())
			ReadingMenu.getInstance().dismiss();
		BottomMenuBar bar = BottomMenuBar.getInstance(instance);
		if (bar.isShowing())
			bar.dismiss();
	}
	/**
	 * Decides what back does once the overlays are handled: with no page it asks to exit; on the
	 * reading page it pauses and resets the book unless the previous page has type 5; the skin
	 * page refreshes the skin; on settings, a false result from saveSettings rebuilds the reader
	 * and returns early.
	 */
	public void handleBackAction(){
		PageHolder currentPage = BookManager.getInstance().getCurrent();
		if (currentPage == null) {//退出程序
			showExitConfirm();
			return;
		}
		byte type = currentPage.getType();
		PageHolder previousPage = BookManager.getInstance().getPrevious();
		if (6 == type) {// 阅读页 停止
			ReaderController.getInstance().pauseReading();
			if (previousPage != null && previousPage.getType() != 5)
				ReaderController.getInstance().resetBook();
		} else if (16 == type) {//皮肤
			mainScreen.skinActivity.refreshSkin();
		} else if (9 == type) {// 设置 保存返回
			// false: the turn style or the encoding changed, so the reader under the settings
			// page is dropped and built again (message 37).
			if (!mainScreen.systemSetPage.saveSettings()) {
				BookManager.getInstance().getPrevious();
				mainScreen.postMessage(37);
				return;
			}
		}
		// Back from page type 2 asks to exit; otherwise the screen is refreshed when a previous
		// page exists, or message 33 shows the shelf.
		if (2 == type) {// 退出程序
			showExitConfirm();
		} else if (previousPage != null) {
			PageManager.getInstance().refreshScreen();
		} else {
			mainScreen.postMessage(33);
		}
	}
	/**
	 * Sets exitRequest first, then stops cover loading and frees the parser cache and the shelf
	 * before finishing.
	 */
	public void exitApp(){
		exitRequest = Boolean.TRUE;
		com.nordelor.ui.controller.CoverCache.getInstance().stopLoading();
		ParserCache.getInstance().releaseAll();
		if (mainScreen != null && mainScreen.bookcasePage != null) {
			mainScreen.bookcasePage.release();
		}
		finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int orientation = getResources().getConfiguration().orientation;
		}
	}
	/**
	 * Orientation 0 requests landscape and 1 requests portrait; a call that matches the current
	 * configuration returns without changing anything.
	 */
	public void switchOrientation(int orientation, boolean force) {
		// 切换方向
		Configuration config = getResources().getConfiguration();
		if (orientation == 0 && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			return;
		if (orientation == 1 && config.orientation == Configuration.ORIENTATION_PORTRAIT)
			return;
		if (orientation == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 交换宽度与高度
		int temp = DisplayConfig.screenWidth;
		DisplayConfig.screenWidth = DisplayConfig.screenHeight+statusBarHeight;
		DisplayConfig.screenHeight = temp-statusBarHeight;
		
		ReaderSettings.contentWidth = DisplayConfig.screenWidth
				- ReaderSettings.marginLeft - ReaderSettings.marginRight;
		ReaderSettings.contentHeight = DisplayConfig.screenHeight
				- ReaderSettings.marginBottom - ReaderSettings.marginTop;
		// Only a forced switch asks the reader to redraw at the new size.
		if (force) {
			ReaderController.getInstance().requestRedraw();
		}
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled keys return true so the activity does not process them further; other keys go to
		// the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			return handleBackPress();
		}
		case KeyEvent.KEYCODE_MENU:
			// The menu key first closes an open reading menu or bottom bar, and only when neither
			// is showing does it open a menu for the current page.
			if (ReadingMenu.getInstance().isShowing())
				ReadingMenu.getInstance().dismiss();
			else if (BottomMenuBar.getInstance(instance).isShowing())
				BottomMenuBar.getInstance(instance).dismiss();
			else {
				PageHolder currentHolder = BookManager.getInstance().getCurrent();
				if (currentHolder == null)
					break;
				byte type = currentHolder.getType();
				// Any page turn in progress is stopped before a menu opens.
				if (bookViewController != null)
					bookViewController.tryFlip();
				// Page types 5, 7, 8, 9 and 16 get no menu from this key.
				if (type == 8 || type == 9
						|| type == 7
						|| 5 == type
						|| 16 == type)
					break;
				// Pages other than type 6 select item 0 of the bottom bar and still pass the key
				// to the superclass.
				if (type != 6) {
					BottomMenuBar.getInstance(this).onItemSelected(mainScreen, 0);
					return super.onKeyDown(keyCode, event);
				}		
				ReadingMenu.getInstance().show(mainLayout);//显示调节阅读 的菜单
				// When pageTurnMode is 1, the scrolling view is either the first or the second
				// child of the page layout, and its fling is cancelled when the menu opens.
				if (ReaderSettings.pageTurnMode == 1 && currentHolder != null && type == 6) {
					FrameLayout layout = (FrameLayout) currentHolder.getView();
					if (layout.getChildAt(0) instanceof ScrollableBookView) {
						ScrollableBookView view = (ScrollableBookView) layout.getChildAt(0);
						view.cancelFling();
					} else if (layout.getChildAt(1) instanceof ScrollableBookView) {
						ScrollableBookView view = (ScrollableBookView) layout.getChildAt(1);
						view.cancelFling();
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			// The search key opens the search page from the shelf; nothing else leads to it.
			PageHolder shown = BookManager.getInstance().getCurrent();
			if (shown != null && shown.getType() == 2)
				mainScreen.postMessage(36);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		PageHolder currentHolder = BookManager.getInstance().getCurrent();
		// Reading mode is worked out again on every key event from the current page type.
		boolean readingMode = currentHolder != null && currentHolder.getType() == 6 ? true : false;
		int action = event.getAction();
		boolean ret = true;
		// Outside the reading page the keys keep their usual meaning (volume, list navigation).
		if (!readingMode)
			return super.dispatchKeyEvent(event);
		// On the reading page these four keys return true on every action, including
		// ACTION_DOWN, so they never reach the default handling such as the system volume change.
		// Page turns fire only on key release.
		switch (event.getKeyCode()) {
			// D-pad down and up complete a turn on key release or on a repeated ACTION_MULTIPLE
			// event.
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				if ((action == KeyEvent.ACTION_UP
					|| action == KeyEvent.ACTION_MULTIPLE)
					&& bookViewController != null && readingMode)
					bookViewController.finishNext();
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {
				if ((action == KeyEvent.ACTION_UP
					|| action == KeyEvent.ACTION_MULTIPLE)
					&& bookViewController != null && readingMode)
					bookViewController.finishPrev();
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				if (action == KeyEvent.ACTION_UP && bookViewController != null && readingMode)
					bookViewController.animatePrev();
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if (action == KeyEvent.ACTION_UP && bookViewController != null && readingMode)
					bookViewController.animateNext();
				break;
			}
			default:
				ret = super.dispatchKeyEvent(event);
				break;
		}
		return ret;
	}
	/**
	 * Back is used by the first layer that applies: a turn in progress, the reading menu, the
	 * bottom bar, the shelf's own back handling, then the theme popup; only after those does
	 * handleBackAction run. It always returns true, so the system never finishes the activity on
	 * back.
	 */
	public boolean handleBackPress() {
		// An open tip dialog is closed in addition to whatever step follows.
		if (mainScreen.tipPage != null) {
			mainScreen.tipPage.dismissDialog();
			mainScreen.tipPage = null;
		}
		PageHolder current = BookManager.getInstance().getCurrent();
		if (current != null && current.getType() == 6
				&& bookViewController != null && bookViewController.tryFlip())
			return true;
		else if (ReadingMenu.getInstance().isShowing()) {
			ReadingMenu.getInstance().dismiss();
			return true;
		} else if (BottomMenuBar.getInstance(instance).isShowing()) {
			BottomMenuBar.getInstance(instance).dismiss();
			return true;
		} else if (current != null && current.getType() == 2
				&& mainScreen.bookcasePage.handleBack()) {
			return true;
		} else if (ThemeMenuPopup.getInstance(instance, ThemeMenuPopup.themeMode).isShowing()) {
			ThemeMenuPopup.getInstance(instance, ThemeMenuPopup.themeMode).dismiss();
			return true;
		}
		handleBackAction();
		return true;
	}
	/**
	 * Offers, for each list that registered itself, the items that onContextItemSelected handles:
	 * books of the shelf list, groups, books of the search page, and bookmarks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Without adapter row info the position is -1 and no menu is built.
		int position = menuInfo instanceof AdapterView.AdapterContextMenuInfo
				? ((AdapterView.AdapterContextMenuInfo) menuInfo).position : -1;
		if (position < 0)
			return;
		// The item ids here must match the cases of onContextItemSelected; Menu.FIRST is 1, the
		// open action.
		if (v instanceof ManageBookList) {
			Object row = ManageBookList.allItems.get(position);
			// Rows of the shelf list that are not Book objects get no menu.
			if (!(row instanceof Book))
				return;
			menu.setHeaderTitle(((Book) row).bookName);
			menu.add(0, Menu.FIRST, 0, R.string.ctx_open);
			menu.add(0, 2, 0, R.string.contextmenu_delete);
			menu.add(0, 18, 0, R.string.ctx_remove);
			menu.add(0, 17, 0, R.string.ctx_rename);
			menu.add(0, 9, 0, R.string.ctx_details);
			menu.add(0, 7, 0, R.string.ctx_stock_cover);
			menu.add(0, 8, 0, R.string.ctx_own_cover);
			menu.add(0, 4, 0, R.string.ctx_clear_all);
		} else if (v instanceof GroupListView) {
			menu.setHeaderTitle(mainScreen.bookcasePage.getGroupName(position));
			menu.add(0, 3, 0, R.string.ctx_rename_group);
			menu.add(0, 16, 0, R.string.ctx_delete_group);
		} else if (v instanceof BookListView) {
			menu.add(0, Menu.FIRST, 0, R.string.ctx_open);
			menu.add(0, 17, 0, R.string.ctx_rename);
		} else if (v instanceof MListAdapter) {
			menu.add(0, 5, 0, R.string.ctx_delete_bookmark);
			menu.add(0, 6, 0, R.string.ctx_clear_bookmarks);
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast relies on adapter row info, which every item added in onCreateContextMenu has,
		// because that method returns before adding any item when it is missing.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case Menu.FIRST:
			// 确定菜单选择
			dispatchContextAction(info.position);
			break;
		case 2:
			showDeleteDialog(info.position);
			break;
		// Id 3, offered on group lists, calls showBookInfo, which opens the rename dialog with the
		// group name of that row.
		case 3:
			showBookInfo(info.position);
			break;
		case 4:
			confirmClearAll();
			break;
		case 5:
			ReaderController.getInstance().removeBookmarkAt(info.position);
			if (mainScreen.listAdapter != null)
				mainScreen.listAdapter.refresh();
			break;
		case 6:
			ReaderController.getInstance().clearBookmarks();
			if (mainScreen.listAdapter != null)
				mainScreen.listAdapter.refresh();
			break;
		// Ids 7 and 8 update the row's status with 0 or 1 through the book manager list of the
		// shelf.
		case 7:
			mainScreen.bookcasePage.styleGroup.bookManager.manageBookList.updateBookStatus(info.position, 0);
			break;
		case 8:
			mainScreen.bookcasePage.styleGroup.bookManager.manageBookList.updateBookStatus(info.position, 1);
			break;
		case 9:
			mainScreen.bookcasePage.showBookInfo(info.position);
			break;
		// Group deletion first asks through a tip in mode 8, and the row is held in
		// selectedPosition in the meantime.
		case 16:
			selectedPosition = info.position;
			mainScreen.showTip(getString(R.string.del_confirmation),
					getString(R.string.enter), getString(R.string.cancel),
					8, -1, null);
			break;
		case 17:
			MenuActions.getInstance().showRenameFileDialog(info.position, mainScreen.bookcasePage.getBookName(info.position));
			break;
		case 18:
			deleteItem(info.position);
			break;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Open action: with no current page the type counts as 0 and nothing happens; page 2 opens
	 * through the shelf and page 7 through the search page.
	 */
	public void dispatchContextAction(int pos) {
		PageHolder current = BookManager.getInstance().getCurrent();
		switch (current == null ? 0 : current.getType()) {
		case 2:
			mainScreen.bookcasePage.onBookClicked(pos);
			break;
		case 7:
			mainScreen.searchPage.openBook(pos);
			break;
		}
	}
	/**
	 * Builds a row with a checkbox and a label; the checkbox ignores direct clicks and the row's
	 * listener receives it to toggle it, while the confirm listener gets the same checkbox to read
	 * its state.
	 */
	public void showDeleteDialog(final int position) {
		selectedPosition = position;

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout
				.setLayoutParams(new WindowManager.LayoutParams(
						WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(10, 0, 10, 0);

		final CheckBox checkBox = new CheckBox(this);
		checkBox.setClickable(false);
		TextView textView = new TextView(this);
		textView.setPadding(10, 0, 0, 0);
		textView.setTextSize(16);
		textView.setText(R.string.delete_local);

		linearLayout.addView(checkBox);
		linearLayout.addView(textView);
		linearLayout.setOnClickListener(new CheckBoxToggleListener(this, checkBox));

		new AlertDialog.Builder(this).setTitle(R.string.contextmenu_delete)
				.setView(linearLayout)
				.setPositiveButton(R.string.enter,new CheckBoxConfirmListener(this, checkBox))
				.setNegativeButton(R.string.cancel, new MyBookDismissListener(this)).show();
	}
	public void showBookInfo(int pos) {
		MenuActions.getInstance().showRenameDialog(pos, mainScreen.bookcasePage.getGroupName(pos));
	}
	/**
	 * Clearing everything goes through a tip in mode 2 rather than acting at once.
	 */
	public void confirmClearAll() {
		mainScreen.showTip(getString(R.string.verify_clear_all),
				getString(R.string.enter), getString(R.string.cancel),
				2, -1, null);
	}

	/**
	 * 清除书籍数据及封面缓存
	 */
	public void clearAllCaches() {
		// Shelf items and cover bitmaps are released before the static book lists are cleared and
		// the database rows are deleted.
		if (mainScreen != null && mainScreen.bookcasePage != null) {
			mainScreen.bookcasePage.releaseItems();
			mainScreen.bookcasePage.recycleCovers();
		}
		Page_bookcase.gridBooks.clear();
		Page_bookcase.shelfBooks.clear();
		// 删除数据库中所有的内容
		BookDatabase.getInstance().deleteAllBooks();
		com.nordelor.ui.controller.CoverCache.clear();
		// 调用GC
		System.gc();
		// After the wipe, BookParseThread2 starts and only the list of the current shelf or search
		// page is refreshed; other pages are left as they are.
		new BookParseThread2(this).start();
		// 更新书架
		PageHolder current = BookManager.getInstance().getCurrent();
		switch (current == null ? 0 : current.getType()) {
		case 2:
			mainScreen.bookcasePage.refreshBooks();
			break;
		case 7:
			mainScreen.searchPage.refreshList();
			break;
		}
	}
	/**
	 * Removal from the shelf calls openBookItem for the row with false.
	 */
	public void deleteItem(int pos) {
		mainScreen.bookcasePage.openBookItem(pos, false);
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {}
	
	// show/hide tip view
	public void showTip(String tip) {
		// Visibility changes only when the tip is hidden.
		// The text is always updated.
		if (!tipShowing) {
			tipShowing = true;
			tipView.setVisibility(View.VISIBLE);
		}
		tipView.setText(tip);
		// Any pending hide is removed and posted again, so repeated calls keep the tip visible
		// until 500 ms after the last one.
		tipHandler.removeCallbacks(hideTipRunnable);
		tipHandler.postDelayed(hideTipRunnable, 500);
		tipText = tip;
	}
	public void initTipView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The tip is inflated without a parent and starts hidden; CoverViewRunnable is posted and
		// runs on a later turn of the main loop.
		tipView = (TextView) inflater.inflate(R.layout.tip_dialog_style01, null);
		tipView.setVisibility(View.INVISIBLE);
		tipHandler.post(new CoverViewRunnable(this));
	}
	public final void hideTip() {
		// Acts only while the tip is showing, so calling it when the tip is hidden changes
		// nothing.
		if (tipShowing) {
			tipShowing = false;
			tipView.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isFirstLaunch() {
		// True when no database file exists at dbPath yet.
		return !new File(BookDatabase.dbPath).exists();
	}
	/**
	 * Writes the system-wide screen_off_timeout in milliseconds; failures such as a missing
	 * write-settings permission are only logged.
	 */
	public static void setScreenOffTimeout(Activity activity, int i) {
		try {
			Settings.System.putInt(activity.getContentResolver(),"screen_off_timeout", i);
		} catch (Throwable oops) {
			oops.printStackTrace();
		}
	}
	/**
	 * Returns -1 when the setting cannot be read.
	 */
	public int getScreenOffTimeout() {
		int i = -1;
		try {
			i = Settings.System.getInt(getContentResolver(),"screen_off_timeout");
		} catch (Throwable oops) {
			oops.printStackTrace();
		}
		return i;
	}
	/**
	 * Maps the 0-255 scale onto the window's 0.0-1.0 brightness, so 128 gives about 0.502; only
	 * this window changes, not the system setting.
	 */
	public static void setWindowBrightness(Activity activity,int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness / 255.0f;
		activity.getWindow().setAttributes(lp);
	}
	/**
	 * With the system option the value read in onResume is used; otherwise nightMode 0 picks the
	 * day brightness and 1 the night brightness, and any other value leaves the window as it is.
	 */
	public static void applyBrightness(Activity activity, boolean useSystemBrightness) {
		if (useSystemBrightness)
			setWindowBrightness(activity, systemBrightness);
		else {
			switch (ReaderSettings.nightMode) {
			case 0:
				setWindowBrightness(activity, ReaderSettings.dayBrightness);
				break;
			case 1:
				setWindowBrightness(activity, ReaderSettings.nightBrightness);
				break;
			}
		}
	}
	/**
	 * Day and night brightness are both set to the system value, and that value is then applied to
	 * the window.
	 */
	public void saveBrightnessAsDefault() {
		ReaderSettings.dayBrightness = systemBrightness;
		ReaderSettings.nightBrightness = systemBrightness;
		// 恢复默认亮度
		setWindowBrightness(instance, ReaderSettings.nightBrightness);
	}
	/**
	 * Modes 0, 1 and 2 set one, three and five minutes (60000, 180000 and 300000 ms), mode 3
	 * passes -1, and any other mode changes nothing.
	 */
	public static void applyScreenTimeoutSetting(Activity activity) {
		switch (ReaderSettings.screenOffMode) {
		case 0:
			setScreenOffTimeout(activity, 60000);
			break;
		case 1:
			setScreenOffTimeout(activity, 180000);
			break;
		case 2:
			setScreenOffTimeout(activity, 300000);
			break;
		case 3:
			setScreenOffTimeout(activity, -1);
			break;
		}
	}
	/**
	 * Returns 0 when the setting cannot be read.
	 */
	public static int getSystemBrightness(Activity activity) {
		ContentResolver resolver = activity.getContentResolver();
		int systemBrightness = 0;
		try {
			systemBrightness = Settings.System.getInt(resolver,Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemBrightness;
	}
	/**
	 * Migrations are keyed on the previous version, and each block tests its own bound, so an
	 * upgrade across several releases runs every later block in order. For example, a previous
	 * version of 1.03 gives 103, which runs the ≤103, ≤104, <111, <112, <122, <124, <131 and <140
	 * blocks but not ≤101, ≤102 or ==106.
	 */
	public void upgradeDatabase(String previousVersion, String currentVersion) {
		// Nothing happens unless both versions are given; currentVersion is not used beyond this
		// check.
		if (previousVersion == null || currentVersion == null)
			return;		
		int version_formatted = parseVersion(previousVersion);
		if (version_formatted <= 101) {
			// 查看是否存在books表
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "books")) { 
				// update books 
				String sql = "ALTER TABLE[books] ADD [coverLoadState] INT";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
		if (version_formatted <= 102) {
			// books and bookmarks tables
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "books")) {
				String sql = "ALTER TABLE[books] ADD [rd_segmentId] INT";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				sql = "UPDATE books SET rd_segmentId=-2";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "bookmarks")) {
				String sql = "ALTER TABLE[bookmarks] ADD [rd_segmentId] INT";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				sql = "UPDATE bookmarks SET rd_segmentId=-2";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
			// settings table
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				// Settings rows are key and text-value pairs filled with the reader's current
				// values.
				String sql = "INSERT INTO settings VALUES(9, '')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				sql = "INSERT INTO settings VALUES(16, '"
						+ String.valueOf(ReaderSettings.pageTurnMode) + "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				BookDatabase.getDbHelper().insert(BookDatabase.dbPath, "settings", "INSERT INTO settings VALUES(?, ?)",
						new Object[] { 17, String.valueOf(ReaderSettings.nightScreenTimeout) });
			}
			// cover state
			String sql = "UPDATE books SET coverLoadState=0";
			BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			// 确保封面更新
			CoverCache.getInstance().clearCovers();
		}
		if (version_formatted <= 103) {
			// settings
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				String sql = "INSERT INTO settings VALUES(18, '"
						+ String.valueOf(ReaderSettings.dayThemeId) + "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				sql = "INSERT INTO settings VALUES(19, '"
						+ String.valueOf(ReaderSettings.nightThemeId)
						+ "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
		if (version_formatted <= 104) {
			// books table
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "books")) {
				String sql = "ALTER TABLE[books] ADD [bk_kind] INT";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
			// settings
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				String sql = "INSERT INTO settings VALUES(20, '"
						+ String.valueOf(ReaderSettings.volumeKeyPaging) + "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}

		}
		// Only a previous version of exactly 106 drops the labels table.
		if (version_formatted == 106) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "labels")) {
				String sql = "DROP TABLE IF EXISTS labels";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
		if (version_formatted < 111) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				String sql = "INSERT INTO settings VALUES(21, '"
						+ String.valueOf(ReaderSettings.pageAnimation) + "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
		if (version_formatted < 112) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "books")) {
				String sql = "UPDATE books set bc_id=0";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
		if (version_formatted < 122) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "books")) {
				String sql = "ALTER TABLE[books] ADD [exist_bm] INT";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				sql = "UPDATE books SET exist_bm=0";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
			// 设置值修正
			if (ReaderSettings.nightThemeId > 6000)
				ReaderSettings.nightThemeId -= 6000;
		}
		if (version_formatted < 124) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				String sql = "INSERT INTO settings VALUES(22, '"
						+ String.valueOf(ReaderSettings.useSystemBrightness) + "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
		if (version_formatted < 131) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				String sql = "INSERT INTO settings VALUES(23, '"
						+ String.valueOf(SkinManager.currentSkinId) + "')";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "settings")) {
				BookDatabase.getDbHelper().insert(BookDatabase.dbPath, "settings", "INSERT INTO settings VALUES(24, ?)",
						new Object[] { ReaderSettings.customFontPath });
			}
		}
		if (version_formatted < 140) {
			if (BookDatabase.getDbHelper().tableExists(BookDatabase.dbPath, "books")) {
				String sql = "ALTER TABLE[books] ADD [zoom] REAL";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
				sql = "UPDATE books SET zoom=1.0";
				BookDatabase.getDbHelper().execute(BookDatabase.dbPath, sql);
			}
		}
	}

	private int parseVersion(String versionString) {
		// The version is multiplied by 100 and rounded to the nearest integer, because a product
		// such as 1.05 × 100 may not be exact in floating point; 1.05 gives 105 and 1.1 gives 110.
		// A string that is not numeric throws NumberFormatException.
		return (int) Math.rint(Float.parseFloat(versionString) * 100);
	}
	
	@Override
	public void onFlip() {
		// The reading menu opens on this callback only while the reading page is current.
		PageHolder current = BookManager.getInstance().getCurrent();
		if (current != null && current.getType() == 6)
			ReadingMenu.getInstance().show(mainLayout);
	}
	@Override
	public void onTap() {
		// The in-page "fix encoding" button of a TXT book opens the encoding chooser.
		new EncodingDialog(this).showDialog();
	}
	public void setCustomFont(String fontFile) {
		// Null or empty clears the path and selects the default normal typeface. A given path is
		// always stored, but the typeface changes only when the file exists and loads, so
		// otherwise the previous one stays. In both cases the resulting typeface is passed to the
		// reader.
		if (fontFile == null || fontFile.length() == 0) {
			ReaderSettings.customFontPath = "";
			ThemeRepository.getInstance().typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			ReaderSettings.customFontPath = fontFile;
			File f = new File(fontFile);
			if (f.exists()) {
				try {
					Typeface tf = Typeface.createFromFile(fontFile);
					if (tf != null)
						ThemeRepository.getInstance().typeface = tf;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		ReaderController.getInstance().setTypeface(ThemeRepository.getInstance().typeface);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK a long toast shows the invalid-format message with the current book name
		// inserted.
		if (resultCode == Activity.RESULT_OK) {
			Toast.makeText(this,String.format(
					getString(R.string.file_invalidFormat),
					ReaderController.getInstance().getBookName()), Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static int getSdkVersion() { 
		int sdkversion = 0; 
		try { 
			// Build.VERSION.SDK holds the API level as a string; a value that does not parse
			// leaves 0.
			sdkversion = Integer.valueOf(android.os.Build.VERSION.SDK); 
			} 
		catch (NumberFormatException e) { 
		}
		return sdkversion; 
		} 
	// 可见区域顶部即状态栏高度
	static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Not offered on the reading page (PageManager sets menuVisible per page).
		return menuVisible && super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection returns true, including ids that match no case.
		switch (item.getItemId()) {
		case R.id.menu_get_more:
			ActivityLauncher.openMoreApps(getApplicationContext());
			break;
		case R.id.menu_mianze:
			showDisclaimer();
			break;
		case R.id.menu_exsit:
			exitApp();
			break;
		case R.id.menu_feedback:
			ActivityLauncher.sendFeedback(this);
			break;
		}
		return true;
	}
	private void showDisclaimer(){
		// Built once and reused for later requests; dismissed in onDestroy.
		if (disclaimerDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("免责声明");
			builder.setMessage("本书籍版权由原作者享有，应用内容仅用于学习与交流，谢谢！");
			builder.setPositiveButton("知道了", new DismissDialogListener(this));
			disclaimerDialog = builder.create();
		}
		disclaimerDialog.show();
	}
	private AlertDialog disclaimerDialog;
	/**
	 * Package-private field holding the import progress dialog shown by importBooksIfNeeded.
	 */
	ProgressDialog importProgressDialog;

}
