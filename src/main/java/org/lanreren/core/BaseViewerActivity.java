/*
 * Hosts a document viewer: onCreate asks the subclass for a DocumentModel, wires zoom, count and
 * page state into a DocumentView, opens the intent's URI and adds the view to the pdfScreen frame.
 * If the URI cannot be opened, the activity returns result -1 and finishes. Page changes feed
 * reading progress to ReaderController, and count changes are posted to the UI thread. A catalog
 * or bookmark tab page can be layered over the document and is removed by navigation or the back
 * key. Static fields let the static menu helpers reach the current view and frame, and the temp
 * directory is emptied on create, configuration change, exit on resume and destroy.
 */
package org.lanreren.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ClockUtil;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.page.dir_bm.BookMarkPage;
import com.nordelor.ui.page.dir_bm.CatalogPage;
import com.nordelor.ui.page.dir_bm.DirBmTabPage;
import com.nordelor.ui.page.dir_bm.MListAdapter;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.util2.FloatWindowsService;

import java.io.File;
import java.util.List;
import java.util.Timer;

import org.lanreren.core.event.CountListener;
import org.lanreren.core.event.PageListener;
import org.lanreren.core.state.CountState;
import org.lanreren.core.state.PageState;
import org.lanreren.core.state.ZoomState;
import org.lanreren.pdfdroid.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;

/**
 * Subclasses only supply createDocumentModel, which runs once from onCreate before any view
 * exists.
 */
public abstract class BaseViewerActivity extends Activity implements
		PageListener, CountListener {
	/**
	 * Set to the newest instance in onCreate and never cleared here.
	 */
	public static BaseViewerActivity mainActivity;

	/**
	 * Cancelled in onDestroy, after which java.util.Timer rejects any further schedule with
	 * IllegalStateException.
	 */
	Timer timer = new Timer();
	public WindowManager windowManager;
	Handler handler = new MainHandler(this);

	/**
	 * Scratch files live here; the directory is emptied at creation, on configuration change and
	 * when the viewer ends.
	 */
	private File tempDir = new File(ClockUtil.getRootPath() + "/temp/");

	public TextView tipView;

	public boolean screenOnFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// Must run before the model is configured below, and it reads the display size at this
		// moment.
		initDocumentModel();
		final ZoomState zoomState = new ZoomState();
		final CountState countState = new CountState();
		countState.addListener(this);
		pageController = new PageState();
		pageController.addListener(this);
		documentView = new DocumentView(this, zoomState, countState,
				pageController);
		zoomState.setView(documentView);
		documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		documentModel.setContentResolver(getContentResolver());
		documentModel.setView(documentView);
		documentView.setDocumentModel(documentModel);
		// All viewer setup depends on the model opening the intent's data URI.
		if (documentModel.openDocument(getIntent().getData())) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			initTipView();
			// Must come before setContentView, because Android rejects requestFeature once content
			// has been added.
			requestFullscreen();
			setContentView(R.layout.pdf_view);

			screenLayout = (FrameLayout) this.findViewById(R.id.pdfScreen);

			screenLayout.addView(documentView);

			// Starts at page 0 and zoom 1.0 when the launching intent gives no extras.
			final int pageno = getIntent().getIntExtra("pageno", 0);
			documentView.setPage(pageno);
			documentView
					.setZoom(getIntent().getFloatExtra("zoom", 1.0F));
			// mkdir creates only the last directory level; an existing directory is emptied
			// instead.
			if (!tempDir.exists())
				tempDir.mkdir();
			else {
				for (File file : tempDir.listFiles()) {
					file.delete();
				}
			}

			// Defaults to -1; the same id reopens PdfContext in onResume.
			bookId = getIntent().getIntExtra("bookid", -1);
			PdfContext.getInstance().open(this, bookId);

			setOrientation(ReaderSettings.defaultOrientation);
			// Reports a 1-based fraction, for example page index 4 of 10 pages gives 0.5.
			reportProgress(pageno);

			setResult(0);
		} else {
			setResult(-1);
			finish();
		}

		// Runs whether or not the document opened.
		ReaderController.getInstance().endUpdate();
	}

	public void scheduleTimer() {
		// The first run comes after 100 ms, then one every 20 ms until the timer is cancelled.
		timer.schedule(new ScheduleTimerTask(this), 100, 20);
	}

	public void setScreenBrightness(int brightness) {
		final WindowManager.LayoutParams attributes = getWindow()
				.getAttributes();
		// Maps the 0–255 setting onto the window's 0–1 range, for example 128 becomes about 0.502.
		attributes.screenBrightness = brightness / 255f;
		getWindow().setAttributes(attributes);
	}

	public void applyBrightness(boolean useSystemBrightness) {
		if (useSystemBrightness) {
			setScreenBrightness(MyBookActivity.systemBrightness);
		} else {
			// A nightMode other than 0 or 1 leaves the window brightness unchanged.
			switch (ReaderSettings.nightMode) {
			case 0:
				setScreenBrightness(ReaderSettings.dayBrightness);
				break;
			case 1:
				setScreenBrightness(ReaderSettings.nightBrightness);
				break;
			}
		}
	}

	public void resetBrightness() {
		// Both stored levels fall back to the system level, which is then applied.
		ReaderSettings.dayBrightness = MyBookActivity.systemBrightness;
		ReaderSettings.nightBrightness = MyBookActivity.systemBrightness;
		setScreenBrightness(ReaderSettings.nightBrightness);
	}

	public void applyScreenTimeout() {
		// Modes 0–2 give 1, 3 or 5 minutes, mode 3 passes -1, and any other mode changes nothing.
		switch (ReaderSettings.screenOffMode) {
		case 0:
			setScreenOffTimeout(60000);
			break;
		case 1:
			setScreenOffTimeout(180000);
			break;
		case 2:
			setScreenOffTimeout(300000);
			break;
		case 3:
			setScreenOffTimeout(-1);
			break;
		}
	}

	// 重设屏幕锁定时长
	public void setScreenOffTimeout(int timeout) {
		// Any failure of the settings write is caught and only printed, leaving the timeout as it
		// was.
		try {
			android.provider.Settings.System.putInt(getContentResolver(),
					"screen_off_timeout", timeout);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private int bookId;
	public static FrameLayout screenLayout;

	/**
	 * Static so code without an activity reference can toggle the menu; the isShowing checks make
	 * repeated calls harmless.
	 */
	public static void enableReadingMenu() {
		if (!ReadingMenu.getInstance().isShowing()) {
			ReadingMenu.getInstance().show(documentView);
		}
	}

	public static void disableReadingMenu() {
		if (ReadingMenu.getInstance().isShowing()) {
			ReadingMenu.getInstance().dismiss();
		}
	}

	/**
	 * Dismisses the menu and asks for portrait before the catalog is laid over the document.
	 */
	public void closeOverlays() {
		disableReadingMenu();
		setOrientation(LinearLayout.VERTICAL);
		showCatalog();
	}

	DirBmTabPage dirBmTabPage = null;

	/**
	 * The default orientation is restored only when a tab page was actually showing.
	 */
	void hideDirBmTab() {
		if (dirBmTabPage != null) {
			setOrientation(ReaderSettings.defaultOrientation);
			screenLayout.removeView(dirBmTabPage);
			dirBmTabPage = null;
		}

	}

	/**
	 * Replaces any open tab page with a fresh one on tab 0 and highlights the outline entry that
	 * holds the current page.
	 */
	public void showCatalog() {
		if (dirBmTabPage != null) {
			screenLayout.removeView(dirBmTabPage);
			dirBmTabPage = null;
		}
		LayoutInflater inflater = (LayoutInflater) MyBookActivity.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dirBmTabPage = (DirBmTabPage) inflater.inflate(
				R.layout.page_dir_bm_tab, null);
		dirBmTabPage.selectTab(0);
		CatalogPage catalogView = (CatalogPage) dirBmTabPage.getCurrentView();
		catalogView.loadCatalog();
		int catalogIndex = getCurrentCatalogIndex();
		// With -1, no entry starts at or before the current page, so CatalogPage.currentIndex
		// keeps its previous value.
		if (catalogIndex >= 0) {
			CatalogPage.currentIndex = catalogIndex;
			catalogView.selectItem(CatalogPage.currentIndex);
		}

		dirBmTabPage.showNullData(catalogView.isEmpty());

		screenLayout.addView(dirBmTabPage);

	}

	int getCurrentCatalogIndex() {
		int currentPageno = getCurrentPage();
		PdfDocument document = documentModel.getDocument();
		long[] outlineOffsets = document.outlineOffsets;
		return findIndexBefore(outlineOffsets, currentPageno);
	}

	// Index of the outline entry with the highest page not after the given page, or -1
	int findIndexBefore(long[] outlineOffsets, int currentPageno) {
		// For offsets {0, 5, 12} and page 7, entries 0 and 5 qualify and 12 comes later, so index
		// 1 is returned. Order need not be sorted, and the strict > keeps the first of equal
		// offsets.
		long highestPageno = -1;
		int index = -1;
		for (int i = 0; i < outlineOffsets.length; i++) {
			if (outlineOffsets[i] <= currentPageno
					&& outlineOffsets[i] > highestPageno) {
				highestPageno = outlineOffsets[i];
				index = i;
			}
		}
		return index;
	}

	/**
	 * Same layering as showCatalog but on tab 1; the adapter is kept so context-menu deletions can
	 * refresh the list.
	 */
	public void showBookmarks() {
		if (dirBmTabPage != null) {
			screenLayout.removeView(dirBmTabPage);
			dirBmTabPage = null;
		}
		LayoutInflater inflater = (LayoutInflater) MyBookActivity.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dirBmTabPage = (DirBmTabPage) inflater.inflate(
				R.layout.page_dir_bm_tab, null);
		dirBmTabPage.selectTab(1);
		BookMarkPage bookmarkView = (BookMarkPage) dirBmTabPage
				.getCurrentView();
		bookmarkView.loadBookmarks();
		listAdapter = bookmarkView.getAdapter();
		dirBmTabPage.showNullData(bookmarkView.isEmpty());
		screenLayout.addView(dirBmTabPage);
	}

	/**
	 * The index selects an outline entry whose page offset is narrowed to int; closing the tab
	 * first restores the default orientation.
	 */
	public void gotoCatalogItem(int index) {
		hideDirBmTab();
		PdfDocument document = documentModel.getDocument();
		long[] outlineOffsets = document.outlineOffsets;
		documentView.setPage((int) outlineOffsets[index]);
	}

	public void gotoPage(int page) {
		hideDirBmTab();
		documentView.setPage(page);
	}

	private MListAdapter listAdapter;
	private DocumentModel documentModel;
	static DocumentView documentView;
	private PageState pageController;

	@Override
	public void countChanged(int nums) {
		// The count may arrive off the UI thread, so the page update is posted to it.
		runOnUiThread(new PageUpdateTask(this, nums));
	}

	@Override
	public void pageChanged(int currentPage) {
		saveProgress();
	}

	private void updateTitle() {
		// The window title is the last path segment of the opened URI.
		String title = getIntent().getData().getLastPathSegment();
		getWindow().setTitle(title);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		updateTitle();
	}

	private void requestFullscreen() {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(1024, 1024);
	}

	protected abstract DocumentModel createDocumentModel();

	/**
	 * Sized only once; setOrientation later swaps these two values rather than measuring again.
	 */
	private void initDocumentModel() {
		if (documentModel == null) {
			documentModel = createDocumentModel();
			final Display display = getWindowManager().getDefaultDisplay();
			documentModel.viewWidth = display.getWidth();
			documentModel.viewHeight = display.getHeight();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// windowManager is set only after a successful open, so a failed open skips removing the
		// tip view.
		timer.cancel();
		if (windowManager != null)
			windowManager.removeView(tipView);
		if (documentModel != null) {
			documentModel.close();
			documentModel = null;
		}
		if (tempDir.exists()) {
			for (File file : tempDir.listFiles()) {
				file.delete();
			}
		}

		// Cached page bitmaps are recycled before the static view reference is dropped.
		for (PageCacheEntry entry : documentView.getPageCache().values()) {
			if (entry.bitmap != null)
				entry.bitmap.recycle();
		}
		documentView = null;
	}

	public void saveProgress() {
		// Skipped when there are no pages, so the fraction never divides by zero; page index 0 of
		// 4 gives 0.25, the last page gives 1.0.
		if (documentModel != null && documentModel.getPageCount() != 0
				&& documentView != null) {
			int currentPageno = documentView.getCurrentPage();
			ReaderController.getInstance().updateProgress(
					currentPageno,
					(currentPageno + 1) * 1F / documentModel.getPageCount());
		}
	}

	public void reportProgress(int currentPageno) {
		// Takes the page as an argument instead of reading it from the view, as onCreate does
		// right after setting the page.
		if (documentModel != null) {
			ReaderController.getInstance().updateProgress(
					currentPageno,
					(currentPageno + 1) * 1F / documentModel.getPageCount());
		}
	}

	private void initTipView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts invisible with the current skin's background; ToolbarInitTask runs on uiHandler
		// after onCreate returns.
		tipView = (TextView) inflater.inflate(R.layout.tip_dialog_style02,
				null);
		tipView.setBackgroundDrawable(SkinManager
				.getCurrentDrawable(this, "tip_dialog_bg",
						R.drawable.tip_dialog_bg));
		tipView.setVisibility(View.INVISIBLE);
		uiHandler.post(new ToolbarInitTask(this));
	}

	/**
	 * Each call restarts the 2-second hide delay, so rapid tips stay visible until 2 seconds after
	 * the last one.
	 */
	public void showTip(String tip) {
		if (!tipShowing) {
			tipShowing = true;
			tipView.setVisibility(View.VISIBLE);
		}
		tipView.setText(tip);
		uiHandler.removeCallbacks(hideTipTask);
		uiHandler.postDelayed(hideTipTask, 2000);
		lastTip = tip;
	}

	public boolean tipShowing;
	public String lastTip = "";

	final void hideTip() {
		if (tipShowing) {
			tipShowing = false;
			tipView.setVisibility(View.INVISIBLE);
		}
	}

	public HideTipTask hideTipTask = new HideTipTask(this);

	public Handler uiHandler = new Handler();

	@Override
	protected void onPause() {
		super.onPause();
		// PdfContext is paused and closed here and reopened in onResume with the same book id.
		disableReadingMenu();
		PdfContext.getInstance().pause();
		PdfContext.getInstance().close();
		FloatWindowsService.stop();
		// Restores the timeout MyBookActivity recorded, and onResume applies the reader's own
		// timeout again.
		MyBookActivity.setScreenOffTimeout(this, MyBookActivity.originalScreenTimeout);
		ReaderController.getInstance().setFullScreen(false);
		ReaderController.getInstance().saveScrollPosition(
				documentView.getScrollPosition());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied first, then adjusted again in the branch below once the exit request has been
		// checked.
		applyBrightness(ReaderSettings.useSystemBrightness == 1);
		PdfContext.getInstance().open(this, bookId);
		// Full screen first, so that the reading menu below is the viewer's, not the shelf's.
		ReaderController.getInstance().setFullScreen(true);
		// A pending exit request saves progress, clears temp files and recycled bitmaps and
		// finishes; applyScreenTimeout still runs afterwards.
		if (MyBookActivity.exitRequest != null) {
			saveProgress();
			if (tempDir.exists()) {
				for (File file : tempDir.listFiles()) {
					file.delete();
				}
			}

			for (PageCacheEntry entry : documentView.getPageCache().values()) {
				if (entry.bitmap != null)
					entry.bitmap.recycle();
			}
			finish();
		} else {
			// When system brightness is off, this applies the day level whatever nightMode is.
			if (ReaderSettings.useSystemBrightness != 1) {
				setScreenBrightness(ReaderSettings.dayBrightness);
			} else {
				setScreenBrightness(MyBookActivity.systemBrightness);
				// The tip menu is touched only when a ReadingMenu instance already exists.
				if (ReadingMenu.instance != null
						&& ReadingMenu.getInstance().tipMenu != null) {
					ReadingMenu.getInstance().tipMenu.hide();
					ReadingMenu.getInstance().setLight(true);
				}
			}

			FloatWindowsService.start(this, getWindowManager());
		}
		applyScreenTimeout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The menu key toggles the reading menu only while no tab page is open and is always
		// consumed. Back first dismisses the menu, then closes the tab page, and only otherwise
		// falls through to the default handling.
		boolean eventConsumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (dirBmTabPage == null) {
				documentView.prepareForMenu();
				if (!ReadingMenu.getInstance().isShowing())
					ReadingMenu.getInstance().show(documentView);
				else
					ReadingMenu.getInstance().dismiss();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (ReadingMenu.getInstance().isShowing()) {
				ReadingMenu.getInstance().dismiss();
				break;
			}
			if (dirBmTabPage != null) {
				hideDirBmTab();
				break;
			}
			eventConsumed = super.onKeyDown(keyCode, keyEvent);
			break;
		default:
			eventConsumed = super.onKeyDown(keyCode, keyEvent);
			break;
		}
		return eventConsumed;
	}

	public int getCurrentPage() {
		return documentView == null ? -1 : documentView.getCurrentPage();
	}

	public int getPageCount() {
		return documentModel != null ? documentModel.getPageCount() : 0;
	}

	public DocumentModel getDocumentModel() {
		return documentModel;
	}

	public DocumentView getDocumentView() {
		return documentView;
	}

	public void setOrientation(int requestedOrientation) {
		// LinearLayout's HORIZONTAL and VERTICAL act as landscape and portrait requests, and
		// orientation 2 or 1 means the screen already matches, so nothing is swapped.
		Configuration conf = this.getResources().getConfiguration(); // 获取设置的配置信息
		if ((requestedOrientation == LinearLayout.HORIZONTAL && conf.orientation == 2)
				|| (requestedOrientation == LinearLayout.VERTICAL && conf.orientation == 1)) {
			return;
		}
		if (requestedOrientation == LinearLayout.HORIZONTAL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (requestedOrientation == LinearLayout.VERTICAL) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Swap screen and view dimensions for the new orientation
		int swapScreen = DisplayConfig.screenWidth;
		DisplayConfig.screenWidth = DisplayConfig.screenHeight
				+ MyBookActivity.statusBarHeight;
		DisplayConfig.screenHeight = swapScreen - MyBookActivity.statusBarHeight;

		ReaderSettings.contentWidth = DisplayConfig.screenWidth
				- ReaderSettings.marginLeft - ReaderSettings.marginRight;
		ReaderSettings.contentHeight = DisplayConfig.screenHeight
				- ReaderSettings.marginTop - ReaderSettings.marginBottom;

		// The model's view size is swapped to match without re-measuring.
		int swapView = documentModel.viewWidth;
		documentModel.viewWidth = documentModel.viewHeight;
		documentModel.viewHeight = swapView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {// 这个方法是当设置发生改变时会自动
		super.onConfigurationChanged(newConfig);

		// Bitmaps are recycled and nulled so pages render again at the new size, and stale scratch
		// files are deleted.
		for (PageCacheEntry entry : documentView.getPageCache().values()) {
			if (entry.bitmap != null) {
				entry.bitmap.recycle();
				entry.bitmap = null;
			}
		}
		if (tempDir.exists()) {
			for (File file : tempDir.listFiles()) {
				file.delete();
			}
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, 1000).show();
	}

	/**
	 * The controller leaves PDF mode only when the viewer closes, not when it merely stops, so
	 * catalog and bookmark taps keep jumping in the viewer after the screen was off.
	 */
	@Override
	public void finish() {
		super.finish();
		// The controller's file type is cleared only when the viewer finishes.
		ReaderController.getInstance().clearFileType();
	}

	public PdfDocument getPdfDocument() {
		return documentModel.getDocument();
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// Item 5 removes the long-pressed bookmark, keyed by that entry's level field. Item 6
		// clears all bookmarks, and the list refreshes only if the bookmark page had been opened.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
		case 5:
			int index = menuInfo.position;
			List<TextItem> bookmarks = PdfContext.getInstance().getBookmarkList().items;
			PdfContext.getInstance().removeBookmark(bookmarks.get(index).level);
			if (listAdapter != null) {
				listAdapter.refresh();
			}
			break;
		case 6:
			PdfContext.getInstance().clearBookmarks();
			if (listAdapter != null) {
				listAdapter.refresh();
			}
			break;
		}
		return super.onContextItemSelected(item);
	}
	
}
