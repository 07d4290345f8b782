/*
 * Builds the grid-style bookcase screen: setBookList assembles a SlideLayout of book pages, a
 * PageNumProgress slider along the bottom and a top divider image, and showPage and setProgress
 * forward to those children. The cover and badge drawables are static fields filled from the
 * current skin by loadSkinImages, so all instances share one set, and release clears them.
 * showPage and setProgress dereference children that only setBookList creates, so it must run
 * first.
 */
package com.nordelor.ui.page.bookcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.controller.CoverListener;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;

public class Style_Grid extends RelativeLayout {
    public SlideLayout slideLayout;
    CoverListener listener = null;
    PageNumProgress progress;
    private Context context;
    /**
     * Static and shared by every instance; each loadSkinImages call replaces them with drawables
     * from the current skin.
     */
    public static BitmapDrawable bookcaseBg, cover, coverPlaceholder, coverFallback, bookShadow,
            bookNameBg, newMark, startLoad, pauseLoad, downLoad, coverNet, select, pdfIcon, bookmark, pageSignBg, coverDrtRight, coverDrtLeft;

    /**
     * Reloads the skin images on each construction, replacing the shared statics for every
     * instance.
     */
    public Style_Grid(Context context, AttributeSet attributeSet, CoverListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        loadSkinImages(context);
    }

    public static void loadSkinImages(Context context) {
        bookcaseBg = SkinManager.getCurrentBitmapDrawable(context, "bookcase_bg", R.drawable.bookcase_bg);
        cover = SkinManager.getCurrentBitmapDrawable(context, "cover0", R.drawable.cover0);
        // Both aliases point at the same drawable object as cover, so changing one changes all
        // three.
        coverPlaceholder = cover;
        coverFallback = cover;
        bookShadow = SkinManager.getCurrentBitmapDrawable(context, "bookshadow", R.drawable.bookshadow);
        bookNameBg = SkinManager.getCurrentBitmapDrawable(context, "bookname_bg", R.drawable.bookname_bg);
        newMark = SkinManager.getCurrentBitmapDrawable(context, "new_mark", R.drawable.new_mark);
        startLoad = SkinManager.getCurrentBitmapDrawable(context, "start_load", R.drawable.start_load);
        pauseLoad = SkinManager.getCurrentBitmapDrawable(context, "pause_load", R.drawable.pause_load);
        downLoad = SkinManager.getCurrentBitmapDrawable(context, "down_load", R.drawable.down_load);
        coverNet = SkinManager.getCurrentBitmapDrawable(context, "cover_net", R.drawable.cover_net);
        select = SkinManager.getCurrentBitmapDrawable(context, "select", R.drawable.select);
        pdfIcon = SkinManager.getCurrentBitmapDrawable(context, "pdf_icon", R.drawable.pdf_icon);
        bookmark = SkinManager.getCurrentBitmapDrawable(context, "bookmark", R.drawable.bookmark);
        pageSignBg = SkinManager.getCurrentBitmapDrawable(context, "page_sign_bg", R.drawable.page_sign_bg);
        coverDrtRight = SkinManager.getCurrentBitmapDrawable(context, "cover_drt_r", R.drawable.cover_drt_r);
        coverDrtLeft = SkinManager.getCurrentBitmapDrawable(context, "cover_drt_l", R.drawable.cover_drt_l);
    }


    /**
     * Only drops the static references; the bitmaps are not recycled here. Until loadSkinImages
     * runs again, the nulled fields read null.
     */
    public void recycleImages() {
        bookcaseBg = null;
        cover = null;
        coverPlaceholder = null;
        coverFallback = null;
        bookShadow = null;
        bookNameBg = null;
        newMark = null;
        startLoad = null;
        pauseLoad = null;
        downLoad = null;
        coverNet = null;
        select = null;
        pdfIcon = null;
        bookmark = null;
        pageSignBg = null;
    }

    public void showPage(int nPage) {
        slideLayout.showPage(nPage);
    }

    public void setBookList(ArrayList bookList, int nSortMode) {
        // -1842205 is the ARGB int 0xFFE3E3E3, an opaque light gray.
        this.setBackgroundColor(-1842205);
        ImageView topLayoutLine = new ImageView(context, null);
        topLayoutLine.setImageDrawable(SkinManager.getCurrentDrawable(context, "topline", R.drawable.topline));
        LayoutParams lParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.addRule(ALIGN_PARENT_TOP);
        topLayoutLine.setLayoutParams(lParams);
        topLayoutLine.setScaleType(ImageView.ScaleType.FIT_XY);
        // The slider is 90 percent of the screen width and 30 times ReaderSettings.density high,
        // centred at the bottom. Example: width 720 gives 648.
        int nwidth = (DisplayConfig.getScreenWidth() * 9) / 10;
        int nheight = (int) (30 * ReaderSettings.density);
        progress = new PageNumProgress(context, null, this);
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(nwidth, nheight);
        pParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progress.setLayoutParams(pParams);
        slideLayout = new SlideLayout(context, this, listener);
        // The pages fill the space above the page slider.
        LayoutParams sParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        sParams.bottomMargin = nheight;
        slideLayout.setLayoutParams(sParams);
        slideLayout.setSortMode(nSortMode);
        slideLayout.setBooks(bookList);
        // Children draw in the order added, so the divider is painted last, over the top edge of
        // the pages.
        this.addView(slideLayout);
        this.addView(progress);
        this.addView(topLayoutLine);
    }

    public void setProgress(int pageCount, int pageNum) {
        progress.setProgress(pageCount, pageNum);
    }

    /**
     * Clears the shared statics, which affects every Style_Grid instance, not only this one.
     */
    public void release() {
        recycleImages();
    }
}
