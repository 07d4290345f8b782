/*
 * Layout holding two tabbed download lists, a downloading one and a downloaded one. After
 * inflation, initViews must run first: it finds the child views, styles both tabs with the
 * downloading tab selected, gives only the downloading list an adapter, and attaches the tab
 * listeners, which read and change this layout's package-level fields. selectDownloadingTab and
 * refreshAdapters rely on those fields being set.
 */
package com.nordelor.bookstore.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.BookstoreHelper;
import com.nordelor.ui.skin.SkinManager;

public class DownloadActivity extends RelativeLayout {
	public static final int DOWNLODED = 0;
	public static final int DOWNLOADING = 1;
	/**
	 * Static, so every instance shares the selected tab; each tab listener sets it when clicked.
	 */
	public static int currentTab = DOWNLOADING;
	/** loadingView and loadedView contain a list,these buttons indicate two views's tab */
	Context context;
	Resources resources = Bookstore.getInstance().getResources();
	/** Content view */
	View loadingView;
	View loadedView;

	Button downloadingButton;
	ListView downloadingList;
	TextView downloadingText;

	Button downloadedButton;
	ListView downloadedList;
	TextView downloadedText;
	
	public DownloadActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;	
	}
	
	public void initViews() {
		// findViewById finds these only once the layout's children exist, so calling initViews
		// earlier leaves null fields and throws below.
		loadingView = findViewById(R.id.loadingView);
		loadedView = findViewById(R.id.loadedView);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		loadingView.setLayoutParams(lp);
		loadedView.setLayoutParams(lp);
		
		downloadingList = (ListView)findViewById(R.id.loading_list);
		downloadedList = (ListView)findViewById(R.id.loaded_list);
		
		downloadingList.setDivider(SkinManager.getCurrentBitmapDrawable(
				context, "dirlist_divider", R.drawable.dirlist_divider));
		downloadedList.setDivider(SkinManager.getCurrentBitmapDrawable(
				context, "dirlist_divider", R.drawable.dirlist_divider));
		
		// The downloaded list has no adapter until its tab is first clicked; DownloadedTabListener
		// then creates one.
		DownloadingAdapter da = new DownloadingAdapter(context);
		downloadingList.setAdapter(da);
		downloadingList.setOnItemClickListener(da);
		
		BookstoreHelper.showMyBook(Bookstore.getInstance());
		
		Drawable selectedBtnBg = SkinManager.getCurrentDrawable(context, 
				"btn_daymode_bg", R.drawable.btn_daymode_bg);
		// Fetched a second time for the downloaded tab's listener instead of passing selectedBtnBg
		// to both listeners.
		Drawable selectedBtnBg2 = SkinManager.getCurrentDrawable(context, 
				"btn_daymode_bg", R.drawable.btn_daymode_bg);
		Drawable unselectedBtnBg = SkinManager.getCurrentDrawable(context, 
				"mode_btn_unsel", R.drawable.mode_btn_unsel);
		
		downloadingText = (TextView)findViewById(R.id.dlYetTxt);
		downloadedText = (TextView)findViewById(R.id.dlNoTxt);
		
		downloadingButton = (Button)findViewById(R.id.dlYetBtn);
		downloadingButton.setBackgroundDrawable(selectedBtnBg);
		downloadingText.setText(resources.getString(R.string.bookstore_download_downloading));
		// Blue marks the selected tab's text and grey the other; both tab listeners reuse these
		// two colors.
		downloadingText.setTextColor(0xff2274b9);
		downloadingText.setTextSize(15f);
		
		downloadedButton = (Button)findViewById(R.id.dlNoBtn);
		downloadedButton.setBackgroundDrawable(unselectedBtnBg);
		downloadedText.setText(resources.getString(R.string.bookstore_download_downloaded));
		downloadedText.setTextColor(0xff626262);
		downloadedText.setTextSize(15f);
		
		downloadingButton.setOnClickListener(new DownloadingTabListener(this, selectedBtnBg, unselectedBtnBg));
		// Each listener takes the downloading-button background first: here the unselected one, so
		// clicking the downloaded tab greys the downloading button.
		downloadedButton.setOnClickListener(new DownloadedTabListener(this, unselectedBtnBg, selectedBtnBg2));
	}

	public void selectDownloadingTab() {
		// performClick runs DownloadingTabListener, which also reloads or creates the downloading
		// adapter.
		downloadingButton.performClick();
	}
	
	/**
	 * Only empties both adapters' lists; getCount then reports 0 until reload refills them.
	 */
	public void refreshAdapters() {
		DownloadListAdapter dla = (DownloadListAdapter) downloadingList.getAdapter();
		if (dla != null) {
			dla.clearItems();
		}
		dla = (DownloadListAdapter) downloadedList.getAdapter();
		if (dla != null) {
			dla.clearItems();
		}
	}
}
