/*
 * Tab header above the catalog, bookmark and remark pages, built on a TabHost whose tab contents
 * are pages already inside the layout. onFinishInflate creates and skins the tabs, and
 * onTabChanged does nothing until selectTab has set the starting tab. A tap on another tab sends
 * navigation to BaseViewerActivity.mainActivity in full screen or to PageManager otherwise, then
 * puts the TabHost back on currentTab. showNullData swaps the page content for an empty-data
 * layout.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.ui.page.PageManager;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import org.lanreren.core.BaseViewerActivity;

/**
 * Tabbed header over the catalog, bookmark and remark lists. Tab ids are the tab index as a
 * decimal string: 0 catalog, 1 bookmarks, 2 remarks (not in full screen).
 */
public class DirBmTabPage extends RelativeLayout implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	private TabHost tabHost = null;
	private TabWidget tabWidget = null;

	private RelativeLayout nullDataLayout;
	private LinearLayout pageContent;

	/**
	 * Adding the first tab makes TabHost select it and call onTabChanged during inflation; this
	 * flag makes those calls return early until selectTab runs.
	 */
	private boolean tabsInitialized = false;

	/**
	 * -1 until selectTab sets it.
	 */
	private int currentTab = -1;

	public DirBmTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * INVISIBLE, not GONE, so the hidden view keeps its place in the layout.
	 */
	public void showNullData(boolean val) {
		if (val) {
			nullDataLayout.setVisibility(View.VISIBLE);
			pageContent.setVisibility(View.INVISIBLE);
		} else {
			nullDataLayout.setVisibility(View.INVISIBLE);
			pageContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (!tabsInitialized) {
			return;
		}

		int index;
		try {
			// Tab ids come from Integer.toString, so they parse; any other id becomes -1 and
			// matches no case.
			index = Integer.parseInt(tabId);
		} catch (NumberFormatException e) {
			index = -1;
		}

		// Tapping the tab already current does nothing.
		if (currentTab != index) {
			switch (index) {
			case 0:
				if (ReaderController.getInstance().isFullScreen()) {
					// In full screen, navigation goes through BaseViewerActivity.mainActivity instead of
					// PageManager.
					BaseViewerActivity.mainActivity.showCatalog();
				} else {
					PageManager.getInstance().showCatalog();
				}

				break;
			case 1:
				if (ReaderController.getInstance().isFullScreen()) {
					BaseViewerActivity.mainActivity.showBookmarks();
				} else {
					PageManager.getInstance().showBookmark();
				}

				break;
			case 2:
				// In full screen the remark tab is never added, and this case does nothing.
				if (!ReaderController.getInstance().isFullScreen()) {
					PageManager.getInstance().showRemark();
				}

				break;
			}// end switch

			// The TabHost does not stay on the tapped tab here. The onTabChanged call this
			// triggers carries currentTab's own id, equal to currentTab, so it returns without
			// recursing.
			tabHost.setCurrentTab(currentTab);
		}
	}

	/**
	 * Must be called after onFinishInflate, since it uses tabHost; from here on, tab changes are
	 * handled.
	 */
	public void selectTab(int index) {
		currentTab = index;
		tabHost.setCurrentTab(index);
		// The pages start hidden in the layout; the selected one is shown.
		if (getCurrentView() != null) {
			getCurrentView().setVisibility(View.VISIBLE);
		}
		tabsInitialized = true;
	}

	/**
	 * The tab contents are the pages already inside the layout's tab content frame: 0 the
	 * catalog, 1 the bookmarks, 2 the remarks.
	 */
	@Override
	public View createTabContent(String tag) {
		// Unknown numeric tags fall back to the catalog page; a non-numeric tag would throw
		// NumberFormatException, but every tag here comes from Integer.toString.
		switch (Integer.parseInt(tag)) {
		case 1:
			return findViewById(R.id.bookmarkPage);
		case 2:
			return findViewById(R.id.remarkPage);
		default:
			return findViewById(R.id.catalogPage);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	protected void onFinishInflate() {
		tabHost = (TabHost) this.findViewById(R.id.tabhost);
		tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
		RelativeLayout title = (RelativeLayout) this.findViewById(R.id.title);
			ImageView topline = (ImageView) this.findViewById(R.id.topline);
			topline.setImageDrawable(SkinManager.getCurrentDrawable(
					this.getContext(), "topline",
					R.drawable.topline));
			topline = (ImageView) this.findViewById(R.id.tabLineImg);
			topline.setImageBitmap(SkinManager
					.getCurrentBitmapDrawable(this.getContext(),
							"tab_line", R.drawable.tab_line)
					.getBitmap());

		// The listener is set before setup and addTab, which is why onTabChanged is guarded by
		// tabsInitialized.
		tabHost.setOnTabChangedListener(this);
		// setup must run before addTab when the TabHost is found by id rather than hosted in a
		// TabActivity.
		tabHost.setup();

		// Catalog tab
		TabHost.TabSpec spec1 = tabHost.newTabSpec(Integer.toString(0));
		spec1.setIndicator(this.createTabIndicator(this.getContext()
				.getString(R.string.catalog), 0));
		// This view is the content factory; createTabContent maps each tab's tag to its page.
		spec1.setContent(this);
		tabHost.addTab(spec1);

		// Bookmark tab
		TabHost.TabSpec spec2 = tabHost.newTabSpec(Integer.toString(1));
		spec2.setIndicator(this.createTabIndicator(this.getContext()
				.getString(R.string.bookmarks), 1));
		spec2.setContent(this);
		tabHost.addTab(spec2);

		// Remark tab; in full screen there is no remark page to go to
		if (!ReaderController.getInstance().isFullScreen()) {
			TabHost.TabSpec spec3 = tabHost.newTabSpec(Integer.toString(2));
			spec3.setIndicator(this.createTabIndicator(this.getContext()
					.getString(R.string.remarks), 2));
			spec3.setContent(this);
			tabHost.addTab(spec3);
		}

		// showNullData uses these two views, so it can only run after inflation.
		nullDataLayout = (RelativeLayout) this.findViewById(R.id.null_data_layout);
		pageContent = (LinearLayout) this.findViewById(R.id.page_content);
	}

	public View getCurrentView() {
		return tabHost.getCurrentView();
	}

	/**
	 * Inflates the shared indicator layout with tabWidget supplying layout parameters, without
	 * attaching it; addTab attaches it. The first tab is transparent; the second takes the center
	 * drawable when a remark tab follows, or the right drawable in full screen where it is last;
	 * the third takes the right drawable.
	 */
	private View createTabIndicator(String value, int index) {
		final View tabIndicator = LayoutInflater.from(this.getContext())
				.inflate(R.layout.tab_indicator, tabWidget, false);

		switch (index) {
		case 0:
			tabIndicator.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 1:
			if (ReaderController.getInstance().isFullScreen()) {
				tabIndicator
						.setBackgroundDrawable(SkinManager
								.getSkinDrawableForCurrent(
										this.getContext(),
										"tab_indicator_right",
										R.drawable.tab_indicator_right));
			} else {
				tabIndicator
						.setBackgroundDrawable(SkinManager
								.getSkinDrawableForCurrent(
										this.getContext(),
										"tab_indicator_center",
										R.drawable.tab_indicator_center));
			}

			break;
		case 2:
			tabIndicator
					.setBackgroundDrawable(SkinManager
							.getSkinDrawableForCurrent(
									this.getContext(),
									"tab_indicator_right",
									R.drawable.tab_indicator_right));
			break;
		}

		TextView t = (TextView) tabIndicator.findViewById(R.id.text);
		t.setText(value);
		t.setTextColor(ColorPalette.tabPageTabTextColor);
		// The top padding is 5 density-independent pixels: at density 2.0 it is 10 px.
		t.setPadding(0, (int) (5.0f * ReaderSettings.density), 0, 0);

		return tabIndicator;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch event that reaches this view, so none passes on to the parent.
		return true;
	}

}
