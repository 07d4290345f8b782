/*
 * Hosts the bookstore screen, which switches between two frames: a source frame that shows pages
 * from SourceManager, and a download frame that holds a download view inflated on first use.
 * onCreate must run initViews before either tab is shown, because initViews fills the static frame
 * fields that showSourceTab, showDownloadTab and BaseSource (through getSourceFrame) read. The
 * static instance set in the constructor lets sources and helpers reach the activity to post UI
 * work or to finish it. The back key first steps back through the current source, and finishing
 * releases all sources.
 */
package com.nordelor.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.bookstore.bookstack.BaseSource;
import com.nordelor.bookstore.bookstack.SourceManager;
import com.nordelor.bookstore.download.DownloadActivity;
import com.nordelor.bookstore.download.DownloadDao;
import com.nordelor.bookstore.ui.BookStoreResources;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.net.RequestManager;
import com.nordelor.ui.skin.SkinManager;

/**
 * Bookstore activity.
 */
public class Bookstore extends Activity {
	/**
	 * Set by the constructor to the most recently created activity and never cleared. Static
	 * callers such as BaseSource and BookstoreHelper read it through getInstance.
	 */
	private static Bookstore instance = null;
	/**
	 * This and downloadFrame are filled in initViews and stay null until the first onCreate
	 * reaches it.
	 */
	private static ViewGroup sourceFrame = null;
	private static ViewGroup downloadFrame = null;

	// //////////////////////////////////////////////////////////////////
	// UI components

	Button sourceButton;
	Button downloadButton;
	private RelativeLayout tabTitleLayout;
	private RelativeLayout strTitleLayout;
	private TextView titleText;
	private RelativeLayout titleLayout;

	// //////////////////////////////////////////////////////////////////
	// Data

	public boolean bookstoreTab = true;

	// //////////////////////////////////////////////////////////////////
	// Interface

	/**
	 * Constructor.
	 */
	public Bookstore() {
		instance = this;
	}

	/**
	 * Gets instance.
	 * 
	 * @return Bookstore
	 */
	public static Bookstore getInstance() {
		return instance;
	}

	/**
	 * Gets source frame.
	 * 
	 * @return ViewGroup
	 */
	public static ViewGroup getSourceFrame() {
		return sourceFrame;
	}

	// //////////////////////////////////////////////////////////////////
	// Create UI

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookstore);
		// The download records are opened lazily by DownloadDao.getInstance, which needs the
		// context set here before either tab or a detail page reads them.
		DownloadDao.init(getApplicationContext());

		// Only the pagetag extra is read. A missing or empty value selects the bookstore tab,
		// dlmanager selects the download manager, and any other value leaves bookstoreTab at its
		// default true.
		Bundle b = getIntent().getExtras();
		String pageTag = b.getString("pagetag");
		if ((pageTag == null) || (pageTag.length() == 0))
			pageTag = "bookstore";

		if ("bookstore".equals(pageTag))
			bookstoreTab = true;
		else if ("dlmanager".equals(pageTag))
			bookstoreTab = false;

		// Must come before the tab calls below, which dereference the frames that initViews
		// assigns.
		initViews();

		titleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
		Drawable titleDrawable = SkinManager.getCurrentDrawable(Bookstore.this,
				"title", R.drawable.title);
		titleLayout.setBackgroundDrawable(titleDrawable);

		titleText = (TextView) findViewById(R.id.titleStr);
		tabTitleLayout = (RelativeLayout) findViewById(R.id.tabTitLayout);
		strTitleLayout = (RelativeLayout) findViewById(R.id.strTitLayout);

		strTitleLayout.setVisibility(View.GONE);

		Drawable buLeftNor = SkinManager.getCurrentDrawable(Bookstore.this,
				"button_left_n", R.drawable.button_left_n);
		Drawable buLeftYes = SkinManager.getCurrentDrawable(Bookstore.this,
				"button_left_y", R.drawable.button_left_y);
		Drawable buRightNor = SkinManager.getCurrentDrawable(Bookstore.this,
				"button_right_n", R.drawable.button_right_n);
		Drawable buRightYes = SkinManager.getCurrentDrawable(Bookstore.this,
				"button_right_y", R.drawable.button_right_y);

		sourceButton = (Button) findViewById(R.id.bookSrcBt);
		sourceButton.setTextColor(Color.WHITE);
		Resources resources = getInstance().getResources();
		sourceButton.setText(resources
				.getString(R.string.bookstore_source));
		sourceButton.setBackgroundDrawable(buLeftYes);
		downloadButton = (Button) findViewById(R.id.dlMagBt);
		downloadButton.setTextColor(Color.WHITE);
		downloadButton.setText(resources
				.getString(R.string.bookstore_downloadmanager));
		downloadButton.setBackgroundDrawable(buRightNor);

		// Overrides the backgrounds set just above so the highlighted pair matches the opening
		// tab. The same drawable pairs go to the click listeners for later switches.
		if (bookstoreTab) {
			sourceButton.setBackgroundDrawable(buLeftYes);
			downloadButton.setBackgroundDrawable(buRightNor);
			showSourceTab();
		} else {
			sourceButton.setBackgroundDrawable(buLeftNor);
			downloadButton.setBackgroundDrawable(buRightYes);
			showDownloadTab();
		}

		sourceButton.setOnClickListener(new SourceClickListener(this, buLeftYes, buRightNor));
		downloadButton.setOnClickListener(new DownloadClickListener(this, buLeftNor, buRightYes));
	}

	/**
	 * Shows bookstore source.
	 */
	final void showSourceTab() {
		bookstoreTab = true;
		downloadFrame.setVisibility(View.GONE);
		sourceFrame.setVisibility(View.VISIBLE);

		// Only the first showing opens the local home page with type 3. When a source already
		// exists, the tab keeps the page the user left.
		if (null == SourceManager.getInstance().getCurrentSource())
			SourceManager.getInstance().openSource(
					"local://bookstore", null, (byte) 3,
					null);
	}

	/**
	 * Shows download manager.
	 */
	public void showDownloadTab() {
		bookstoreTab = false;
		downloadFrame.setVisibility(View.VISIBLE);
		sourceFrame.setVisibility(View.GONE);

		// The download view is inflated once and kept as the frame's only child. Later visits
		// reuse it and reset it to its downloading tab.
		if (0 == downloadFrame.getChildCount()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			DownloadActivity download = (DownloadActivity) inflater.inflate(
					R.layout.download, null);
			download.initViews();
			downloadFrame.addView(download);
		} else {
			DownloadActivity download = (DownloadActivity) downloadFrame
					.getChildAt(0);
			download.selectDownloadingTab();
		}
	}

	/**
	 * Sets title mode.
	 * 
	 * @param mode
	 * @param refreshName
	 */
	public void setTitleMode(int mode, String refreshName) {
		// Mode 1 shows the tab buttons and mode 2 shows refreshName as a plain title. Any other
		// mode changes nothing. SourceManager.setCurrentSource picks the mode from the source tag.
		switch (mode) {
		case 1:
			titleText.setVisibility(View.GONE);
			tabTitleLayout.setVisibility(View.VISIBLE);
			strTitleLayout.setVisibility(View.GONE);
			break;
		case 2:
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(refreshName);
			tabTitleLayout.setVisibility(View.GONE);
			strTitleLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Initialize bookstore views.
	 */
	private void initViews() {
		BookstoreHelper.showMyBook(this);
		sourceFrame = (ViewGroup) findViewById(R.id.bookSrcFrame);
		downloadFrame = (ViewGroup) findViewById(R.id.dlMagFrame);
		// Registers the activity with the shared RequestManager before onCreate opens any source.
		RequestManager.getInstance().attach(this);
		BookStoreResources.init();

		BookshelfClickListener bookshelfClickListener = new BookshelfClickListener(this);
		View bookshelf = findViewById(R.id.bookself);
		bookshelf.setOnClickListener(bookshelfClickListener);
	}

	// //////////////////////////////////////////////////////////////////
	// Event

	/**
	 * Handle back key pressed.
	 * 
	 * @return boolean
	 */
	public boolean handleBack() {
		// In the source tab, the current source gets the first chance to step back. When it
		// cannot, or in the download tab, the activity finishes and false is returned.
		boolean handled = false;
		if (bookstoreTab) {
			BaseSource source = SourceManager.getInstance().getCurrentSource();
			handled = (null == source) ? false : source.goBack();
			if (handled)
				return true;
		}

		finish();
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Release book store resources.
		SourceManager.getInstance().release();
		// Runs after the sources are released, so every path that closes the bookstore drops the
		// cached pages and history first. This includes the bookshelf button and
		// BookstoreHelper.openBook.
		super.finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Only the key-down of back is intercepted. The key-up and all other keys go to the
		// default dispatch.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			handled = handleBack();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Reapplies the same mode as onResume, read from ReaderSettings.screenMode at the time of
		// the call.
		MyBookActivity.applyScreenMode(this, ReaderSettings.screenMode == 1);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases through SourceManager again, then lets an inflated download view refresh its
		// adapters. If the download tab was never opened there is no child and nothing is
		// refreshed.
		SourceManager.getInstance().release();

		if (0 < downloadFrame.getChildCount()) {
			DownloadActivity download = (DownloadActivity) downloadFrame
					.getChildAt(0);
			download.refreshAdapters();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Display mode is on only when ReaderSettings.screenMode is 1.
		MyBookActivity.applyScreenMode(this, ReaderSettings.screenMode == 1);
	}
}
