/*
 * Builds each top-level page of the app and shows it. Each createX method wraps a freshly inflated
 * or constructed view in a PageHolder tagged with a type code. The matching showX pushes that
 * holder onto BookManager's stack, refreshScreen swaps the top holder's view into the main screen,
 * and applyPageState sets the title bar, menu and cover loading for that type. Type codes used
 * here are 2 bookcase, 5 catalog, bookmark and remark tabs, 6 reader, 7 search, 8 help, 9 system
 * settings and 16 skin. Several pages are also stored on MyBookActivity.mainScreen so later code
 * can reach them.
 */
package com.nordelor.ui.page;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.PageLayout;
import com.nordelor.book.reader.PageListController;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.readerui.FlipBookView;
import com.nordelor.book.readerui.FlipControl;
import com.nordelor.book.readerui.HandBookView;
import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.book.readerui.ScrollableBookView;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MainScreen;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.ui.controller.CoverCache;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.menu.menuReading.tipmenu.M_ProgressBar;
import com.nordelor.ui.menu.systemSet.SystemSetPage;
import com.nordelor.ui.menu.themeSet.ThemeRepository;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.page.dir_bm.BookMarkPage;
import com.nordelor.ui.page.dir_bm.CatalogPage;
import com.nordelor.ui.page.dir_bm.DirBmTabPage;
import com.nordelor.ui.page.dir_bm.HelpTabPage;
import com.nordelor.ui.page.dir_bm.RemarkPage;
import com.nordelor.ui.page.searchbook.Page_Search;
import com.nordelor.ui.skin.SkinActivity;

public class PageManager {
	private static PageManager instance;

	/**
	 * Ad container for the next reader page; wrapWithAd clears it after use, so each reader page
	 * gets its own.
	 */
	private AdContainer adContainer;
	
    /**
     * Created on the first call and reused afterward.
     */
    public static PageManager getInstance() {
        if (instance == null) {
            instance = new PageManager();
        }
        return instance;
    }


    public void showBookcase(MainScreen mainScreen) {
        // 创建一个书架页; the one it replaces lets go of its download receiver first
    	if (mainScreen.bookcasePage != null)
    		mainScreen.bookcasePage.release();
    	// The new page is stored on mainScreen before wrapping, because applyPageState for type 2
    	// reads it from there.
    	mainScreen.bookcasePage = new Page_bookcase(mainScreen.context, mainScreen.attributes);
    	PageHolder holder = createBookcasePage(mainScreen.bookcasePage);

        BookManager.getInstance().push(holder);
        refreshScreen();
    }
    
    public PageHolder createBookcasePage(Page_bookcase bookcasePage) {
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle("");
        // 书架页
        holder.setType((byte) 2);
        holder.setView(bookcasePage);
        
        return holder;
    }


    /**
     * Theme picked by the latest showReader call and handed to the reader view it builds.
     */
    ReaderTheme bookView = null;
    /**
     * Builds the reader view for the current page-turn mode, wraps it with an ad, pushes it and
     * returns it as a FlipControl. The controller's mode object must match pageTurnMode,
     * PageLayout for 0 and 2 and PageListController for 1, or the cast fails. Any other
     * pageTurnMode value returns null.
     */
    public FlipControl showReader() {
    	FlipControl flipControl = null;
    	
        ReaderController ctrl = ReaderController.getInstance();
        // nightMode 0 picks the day theme id from theme group 0; any other value picks the night
        // theme id from group 1.
        if (ReaderSettings.nightMode == 0){
        	bookView = ThemeRepository.getInstance().findTheme(0, ReaderSettings.dayThemeId);
        }else{

        	bookView = ThemeRepository.getInstance().findTheme(1, ReaderSettings.nightThemeId);
        }

        Rect bookRect;
        // Content area offset by the margins; for example, margins of 20 left and 30 top with
        // 440x700 content give Rect(20, 30, 460, 730).
        bookRect = new Rect(ReaderSettings.marginLeft, ReaderSettings.marginTop, ReaderSettings.contentWidth+ReaderSettings.marginLeft,
        		ReaderSettings.contentHeight+ReaderSettings.marginTop);

        PageHolder holder = null;
        switch (ReaderSettings.pageTurnMode) {
        case 0:
        	PageLayout pageLayout = (PageLayout)ctrl.getMode();
        	FlipBookView bookView2 = new FlipBookView(MyBookActivity.getInstance(), pageLayout, MyBookActivity.getInstance(),
					this.bookView, DisplayConfig.screenWidth, DisplayConfig.screenHeight,
					bookRect, ReaderSettings.fontSize, ReaderSettings.lineSpacing,
					pageLayout.getPrevPage(), pageLayout.getCurrentPage(), pageLayout.getNextPage(),
					ctrl.getFileType() == 2, ThemeRepository.getInstance().typeface);
        	pageLayout.setListener(bookView2);
        	holder = wrapWithAd(bookView2);
        	flipControl = bookView2;
            // 根据当前阅读样式，创建相应的阅读页面
            break;
        case 1:
            PageListController controller = (PageListController)ctrl.getMode();
            ScrollableBookView scrollableBookView = new ScrollableBookView(MyBookActivity.getInstance(), controller, MyBookActivity.getInstance(),
            		bookView, DisplayConfig.screenWidth, DisplayConfig.screenHeight,
                    bookRect, ReaderSettings.fontSize, ReaderSettings.lineSpacing, controller.getItems(), controller.getCurrentIndex(), ctrl.getFileType() == 2,
					ThemeRepository.getInstance().typeface);
            controller.setListener(scrollableBookView);
            holder = wrapWithAd(scrollableBookView);
            flipControl = scrollableBookView;
        	break;
        case 2:
        	pageLayout = (PageLayout)ctrl.getMode();
        	HandBookView handBookView = new HandBookView(MyBookActivity.getInstance(), pageLayout, MyBookActivity.getInstance(),
					this.bookView, DisplayConfig.screenWidth, DisplayConfig.screenHeight,
					bookRect, ReaderSettings.fontSize, ReaderSettings.lineSpacing,
					pageLayout.getPrevPage(), pageLayout.getCurrentPage(), pageLayout.getNextPage(),
					ctrl.getFileType() == 2, ThemeRepository.getInstance().typeface);
        	pageLayout.setListener(handBookView);
        	holder = wrapWithAd(handBookView);
        	flipControl = handBookView;
        	break;
        }
        BookManager.getInstance().push(holder);
        refreshScreen();
        
        return flipControl;
    }

    /**
     * Stacks the given view and an ad container into one full-screen frame tagged type 6, so
     * refreshScreen treats any wrapped view as a reader page.
     */
    public PageHolder wrapWithAd(View v){
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle("");
        // 阅读页
        holder.setType((byte) 6);
    	
    	FrameLayout root = new FrameLayout(MyBookActivity.mainScreen.context);
    	root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.MATCH_PARENT));
    	if(adContainer == null)
    	{
    		adContainer = new AdContainer(this,MyBookActivity.mainScreen.context);
    		adContainer.setId(255);
    	}
    	
    	// A View can have only one parent, so the container is detached before it is added here.
    	if(adContainer != null && adContainer.getParent() != null)
    	{
    		((ViewGroup)adContainer.getParent()).removeView(adContainer);
    	}
    	// The page view is added first and the ad second, so the ad draws on top, anchored to the
    	// bottom edge.
    	root.addView(v);
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
    		ViewGroup.LayoutParams.MATCH_PARENT,
    		ViewGroup.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.BOTTOM;
    	root.addView(adContainer,params);
    	// Clearing the field means the next call builds a new container instead of moving this one
    	// out of this page.
    	adContainer = null;
    	
    	holder.setView(root);
    	
    	return holder;
    }
    
    public void showCatalog() {
    	PageHolder holder = createCatalogPage();

        BookManager.getInstance().push(holder);
        refreshScreen();
    }
    
    /**
     * Opens the shared catalog, bookmark and remark tab page on tab 0, titled with the current
     * book's name.
     */
    public PageHolder createCatalogPage() {
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle(BookDatabase.getInstance().getBookName(ReaderController.getInstance().getBookId()));
        // 目录书签页
        holder.setType((byte) 5);
        
        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DirBmTabPage dirBmPage = (DirBmTabPage) inflater.inflate(R.layout.page_dir_bm_tab, null);
        dirBmPage.selectTab(0);

        CatalogPage catalogPage = (CatalogPage)dirBmPage.getCurrentView();
        catalogPage.loadCatalog();
        // Kept on mainScreen so applyPageState for type 5 can select the current page's entry.
        MyBookActivity.mainScreen.catalogPage = catalogPage;
        
        holder.setView(dirBmPage);
        // Runs after loadCatalog so the empty-state view reflects the loaded entries.
        dirBmPage.showNullData(catalogPage.isEmpty());
        
        return holder;
    }
    
    public void showBookmark() {
    	PageHolder holder = createBookmarkPage();

        BookManager.getInstance().push(holder);
        refreshScreen();
    }
    
    /**
     * Same tab page on tab 1; the bookmark adapter is published on mainScreen.listAdapter.
     */
    public PageHolder createBookmarkPage() {
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle(BookDatabase.getInstance().getBookName(ReaderController.getInstance().getBookId()));
        holder.setType((byte) 5);

        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DirBmTabPage dirBmPage = (DirBmTabPage) inflater.inflate(R.layout.page_dir_bm_tab, null);
        dirBmPage.selectTab(1);
        
        BookMarkPage bookmarkPage = (BookMarkPage)dirBmPage.getCurrentView();
        bookmarkPage.loadBookmarks();
        holder.setView(dirBmPage);
        
        MyBookActivity.mainScreen.listAdapter = bookmarkPage.getAdapter();
        dirBmPage.showNullData(bookmarkPage.isEmpty());
        
        return holder;
    }
    
    public void showRemark() {
    	PageHolder holder = createRemarkPage();
    	
        BookManager.getInstance().push(holder);
        refreshScreen();
    }
    
    /**
     * Same tab page on tab 2, loading remarks; no reference to the page is stored on mainScreen.
     */
    private PageHolder createRemarkPage() {
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle(BookDatabase.getInstance().getBookName(ReaderController.getInstance().getBookId()));
        holder.setType((byte) 5);

        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DirBmTabPage dirBmPage = (DirBmTabPage) inflater.inflate(R.layout.page_dir_bm_tab, null);
        dirBmPage.selectTab(2);
        RemarkPage remarkPage = (RemarkPage)dirBmPage.getCurrentView();
        remarkPage.loadRemarks();
        holder.setView(dirBmPage);
        dirBmPage.showNullData(remarkPage.isEmpty());
        
        return holder;
    }
    
    public void showSearch() {
    	PageHolder holder = createSearchPage();
    	
    	BookManager.getInstance().push(holder);
        refreshScreen();
    }
    
    /**
     * initViews runs before the page is stored on mainScreen, where applyPageState for type 7
     * refreshes its list.
     */
    private PageHolder createSearchPage() {
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle(MyBookActivity.getInstance().getString(R.string.search));
        // 搜索页
        holder.setType((byte) 7);

        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Page_Search searchPage = (Page_Search)inflater.inflate(R.layout.page_search, null);
        searchPage.initViews();
        MyBookActivity.mainScreen.searchPage = searchPage;
        
        holder.setView(searchPage);
        
        return holder;
    }

    public void showHelp() {
    	PageHolder holder = createHelpPage();

        BookManager.getInstance().push(holder);
        refreshScreen();
	}
    
    private PageHolder createHelpPage() {
    	PageHolder holder = new PageHolder();
    	
        holder.setTitle(MyBookActivity.getInstance().getString(R.string.menu_help));
        // 帮助页
        holder.setType((byte) 8);

        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HelpTabPage helpPage = (HelpTabPage)inflater.inflate(R.layout.page_help_tab, null);
        helpPage.selectPage(1);
        
        holder.setView(helpPage);
        
        return holder;
	}
    
    public void showSystemSet() {
        PageHolder holder = createSystemSetPage();
        
        BookManager.getInstance().push(holder);
        refreshScreen();
    }

    /**
	 * 创建系统设置页
	 */
    public PageHolder createSystemSetPage() {
    	PageHolder holder = new PageHolder();
    	
    	holder.setType((byte) 9);

        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SystemSetPage systemSetPage = (SystemSetPage)inflater.inflate(R.layout.page_systemset, null);
        MyBookActivity.mainScreen.systemSetPage = systemSetPage;
        
        holder.setView(systemSetPage);
        
        return holder;
    }
    
    public void showSkin() {
        PageHolder holder = createSkinPage();
        
        BookManager.getInstance().push(holder);
        refreshScreen();
    }

    /**
     * Like the settings page, this holder gets no title; setupViews runs before the page is stored
     * on mainScreen.
     */
    public PageHolder createSkinPage() {
    	PageHolder holder = new PageHolder();
    	
    	// 皮肤设置页
    	holder.setType((byte) 16);

        LayoutInflater inflater = (LayoutInflater) MyBookActivity.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SkinActivity skinActivity = (SkinActivity)inflater.inflate(R.layout.page_skin_set, null);
        skinActivity.setupViews();
        MyBookActivity.mainScreen.skinActivity = skinActivity;
        
        holder.setView(skinActivity);
        
        return holder;
    }
    
    /**
     * Shows the holder on top of BookManager's stack and does nothing when the stack gives null.
     * Screen mode and title are handled first, then the old views are removed and the new one is
     * added. Only after that do applyPageState and the main screen refresh run.
     */
    public void refreshScreen() {
        PageHolder current = BookManager.getInstance().getCurrent();
        if(current != null) {
        	// Reader pages always pass true; every other page dismisses the reading menu and
        	// passes screenMode == 1 as the flag.
        	if(current.getType() == 6) {
        		MyBookActivity.applyScreenMode(MyBookActivity.getInstance(), true);
        	} else {
        		ReadingMenu.getInstance().dismiss();
                MyBookActivity.applyScreenMode(MyBookActivity.getInstance(), ReaderSettings.screenMode == 1);
        	}
        	// A pending progress-bar drag skips the title refresh once and resets the flag, so the
        	// next call refreshes again.
        	if(M_ProgressBar.userDragging) {
        		M_ProgressBar.userDragging = false;
        	} else {
        		MyBookActivity.refreshTitle();
        	}
        	MyBookActivity.mainScreen.removeAllViews();
        	System.gc();
            ViewGroup view = current.getView();
            if (view != null) {
            	// addView throws IllegalStateException if the view still has another parent. The
            	// failure is printed and the method returns before applyPageState and refresh.
            	try {
					MyBookActivity.mainScreen.addView(view);
				} catch(Exception e) {
					e.printStackTrace();
					return;
				}
            }
        	applyPageState(current);
            MyBookActivity.mainScreen.refresh();
        }
    }

    /**
     * Sets title bar and menu visibility, plus per-type work, for the page now on screen. Any type
     * not listed shows both the title bar and the menu.
     */
    public void applyPageState(PageHolder holder){
    	switch(holder.getType()){
    	case 2:
    		MyBookActivity.instance.titleView.setVisibility(View.VISIBLE);
        	// Requires mainScreen.bookcasePage to be set, which showBookcase does before pushing a
        	// type 2 holder.
        	MyBookActivity.mainScreen.bookcasePage.requestFocus();
        	MyBookActivity.mainScreen.bookcasePage.setFocusableInTouchMode(true);
        	MyBookActivity.mainScreen.bookcasePage.refreshBooks();

    		MyBookActivity.setMenuVisible(true);
			CoverCache.getInstance().startLoading();
			break;
    	case 5:
    		// Syncs the catalog's selection with the reader's current page. The null check covers
    		// the case where no catalog page has been built yet.
    		CatalogPage.currentIndex = ReaderController.getInstance().getCurrentPage();
    		if(MyBookActivity.mainScreen.catalogPage != null){
    			MyBookActivity.mainScreen.catalogPage.selectItem(CatalogPage.currentIndex);
    		}
    		MyBookActivity.setMenuVisible(true);
    		break;
    	case 6:
    		MyBookActivity.instance.titleView.setVisibility(View.GONE);
    		MyBookActivity.setMenuVisible(false);
    		// Cover loading stops while reading and restarts when a bookcase page is applied
    		// again.
    		CoverCache.getInstance().stopLoading();
    		break;
    	case 7:
    		MyBookActivity.instance.titleView.setVisibility(View.GONE);
    		MyBookActivity.setMenuVisible(true);
    		if(MyBookActivity.mainScreen.searchPage != null)
    			MyBookActivity.mainScreen.searchPage.refreshList();
    		break;
    	case 8:
    	case 9:
    	case 16:
    		MyBookActivity.instance.titleView.setVisibility(View.GONE);
    		MyBookActivity.setMenuVisible(true);
    		break;
    	default:
    		MyBookActivity.instance.titleView.setVisibility(View.VISIBLE);
    		MyBookActivity.setMenuVisible(true);
    		break;
    	}
    }
    
}
