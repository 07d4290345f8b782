/*
 * Finds skin packages installed on the device, tracks which one is active, and serves colors and
 * drawables from it with the app's own resources as fallback. loadSkins rebuilds skinList with the
 * built-in skin first, then updateSelection maps currentSkinId to a list index and applyColorTheme
 * copies every color into ColorPalette. The lookup methods share one cached Resources object in
 * skinResources, which belongs to whichever package filled it first, so code that switches package
 * sets it to null beforehand. All state is static; the instance from getInstance only carries the
 * instance methods.
 */
package com.nordelor.ui.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {

	/**
	 * Raw list of SkinInfo; after loadSkins, index 0 holds the built-in skin and later entries
	 * follow the order the package manager returned.
	 */
	public static ArrayList skinList = new ArrayList();
	/**
	 * Lazily filled by the first lookup that needs a skin package and reused by later lookups
	 * without checking which package it came from.
	 */
	public static Resources skinResources = null;
	/**
	 * 0 selects the app's own resources; any other value n selects the package named by the skin
	 * prefix followed by n, e.g. 3 selects the prefix plus "3".
	 */
	public static int currentSkinId = 0;
	/**
	 * Index into skinList of the current skin, used by SkinAdapter to place the check mark.
	 */
	public static int selectedIndex = 0;

	public static SkinManager instance;

	public static SkinManager getInstance()
	{
		if(instance == null)
		{
			instance = new SkinManager();
		}
		return instance;
	}

	/**
	 * Scans the whole list, so if several entries share an id the last one wins. For currentSkinId
	 * 5 and a list of ids [0, 2, 5], selectedIndex becomes 2. When no entry matches, selectedIndex
	 * stays 0 and currentSkinId is forced to 0, so a skin that was uninstalled falls back to the
	 * built-in one.
	 */
	public void updateSelection() {
		selectedIndex = 0;
		for (int i = 0; i < skinList.size(); i++) {
			SkinInfo skinInfo = (SkinInfo)skinList.get(i);
			if (currentSkinId == skinInfo.getId()) {
				selectedIndex = i;
			}
		}

		if (selectedIndex == 0) {
			currentSkinId = 0;
		}
	}

	public void loadSkins(Context context) {
		// Cleared first so that repeated calls do not append the same skins again.
		skinList.clear();
		SkinInfo defSkin = new SkinInfo();

		defSkin.setPackageName("com.jb.gobook");
		defSkin.setName(context.getString(R.string.def_skin));

		// The cast assumes the built-in thumbnail is a bitmap resource.
		BitmapDrawable bmpDraw = (BitmapDrawable)context.getResources().getDrawable(R.drawable.skin_thumbnail);
		Bitmap bmp = bmpDraw.getBitmap();
		defSkin.setThumbnail(bmp);
		defSkin.setVersionName("1.00");
		defSkin.setVersionCode(0);
		defSkin.setId(0);
		skinList.add(defSkin);

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageList = pm.getInstalledPackages(0);
		// An empty package list returns here, before updateSelection and applyColorTheme, leaving
		// selection and colors as they were.
		if (packageList.size() == 0) {
			return;
		}
		for(PackageInfo packageInfo : packageList) {
			if (packageInfo.packageName.startsWith("com.jb.gobook.skin.apk")) {
				// Reset before each skin so the thumbnail lookup below loads this package's
				// resources rather than reusing those of the package scanned before it.
				skinResources = null;
				SkinInfo skinInfo = new SkinInfo();
				int id = -1;
				try {
					// The id is the text after the prefix: a package named the prefix plus "12"
					// gives 12. The bare prefix or a non-numeric suffix throws, leaves id at -1,
					// and the package is skipped.
					id = Integer.parseInt(packageInfo.packageName.substring("com.jb.gobook.skin.apk".length()));
				} catch(Exception e) {
					e.printStackTrace();
				}
				if (id == -1) {
					continue;
				}
				skinInfo.setId(id);
				skinInfo.setPackageName(packageInfo.packageName);
				skinInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
				// A skin lacking a "skin_thumbnail" drawable gets the built-in thumbnail instead.
				skinInfo.setThumbnail(getSkinBitmapDrawable(context, packageInfo.packageName, "skin_thumbnail", R.drawable.skin_thumbnail).getBitmap());
				skinInfo.setVersionName(packageInfo.versionName);
				skinInfo.setVersionCode(packageInfo.versionCode);

				skinList.add(skinInfo);
			}
		}
		// Clears the cache left by the last scanned package, so the color lookups below load the
		// package of the current skin.
		skinResources = null;
		// Selection must be settled before colors, since resolveColor reads currentSkinId and
		// updateSelection may reset it to 0.
		updateSelection();
		applyColorTheme(context);
	}

	public static void applyColorTheme(Context context)
	{
		// Forces resolveColor to load resources for the current currentSkinId instead of any
		// package cached earlier.
		skinResources = null;
		// Each line looks up the named color in the skin package and falls back to the app's own
		// color resource with the matching name.
		ColorPalette.descriptionTextBg = resolveColor(context, "DescriptionPage_text_bg_Color", R.color.DescriptionPage_text_bg_Color);
		ColorPalette.gridBookNameTextColor= resolveColor(context, "styleGrid_bookName_txt_color", R.color.styleGrid_bookName_txt_color);
		ColorPalette.gridBookNameNetTextColor= resolveColor(context, "styleGrid_bookName_net_txt_color", R.color.styleGrid_bookName_net_txt_color);
		ColorPalette.gridBookNameNetProBgTextColor= resolveColor(context, "styleGrid_bookName_net_pro_bg_txt_color", R.color.styleGrid_bookName_net_pro_bg_txt_color);
		ColorPalette.gridBookNameNetProTextColor= resolveColor(context, "styleGrid_bookName_net_pro_txt_color", R.color.styleGrid_bookName_net_pro_txt_color);
		ColorPalette.gridPageNumTextColor= resolveColor(context, "styleGrid_pageNum_txt_color", R.color.styleGrid_pageNum_txt_color);
		ColorPalette.groupListViewBgColor= resolveColor(context, "groupListView_bg_color", R.color.groupListView_bg_color);
		ColorPalette.pageSearchHintTextColor= resolveColor(context, "pageSearch_hintText_txt_color", R.color.pageSearch_hintText_txt_color);
		ColorPalette.pageSearchSearchTextColor= resolveColor(context, "pageSearch_searchText_txt_color", R.color.pageSearch_searchText_txt_color);
		ColorPalette.bookListBookNameTextColor= resolveColor(context, "bookListView_bookName_txt_color", R.color.bookListView_bookName_txt_color);
		ColorPalette.bookListReadProgTextColor= resolveColor(context, "bookListView_readProg_txt_color", R.color.bookListView_readProg_txt_color);
		ColorPalette.bookListBookTimeTextColor= resolveColor(context, "bookListView_bookTime_txt_color", R.color.bookListView_bookTime_txt_color);
		ColorPalette.bookListLetterspaceTextColor= resolveColor(context, "bookListView_letterspace_txt_color", R.color.bookListView_letterspace_txt_color);
		ColorPalette.groupListFileNameTextColor= resolveColor(context, "groupListView_fileName_txt_color", R.color.groupListView_fileName_txt_color);
		ColorPalette.groupListBubbleTextColor= resolveColor(context, "groupListView_bubble_txt_color", R.color.groupListView_bubble_txt_color);
		ColorPalette.pageImportTitleTextColor= resolveColor(context, "pageImport_title_txt_color", R.color.pageImport_title_txt_color);
		ColorPalette.pageImportButton00TextColor= resolveColor(context, "pageImport_button00_txt_color", R.color.pageImport_button00_txt_color);
		ColorPalette.pageImportAutoScanTextColor= resolveColor(context, "pageImport_autoScan_txt_color", R.color.pageImport_autoScan_txt_color);
		ColorPalette.pageImportBottomBtnTextColor= resolveColor(context, "pageImport_bottomBtn_txt_color", R.color.pageImport_bottomBtn_txt_color);
		ColorPalette.dirListTextView01TextColor= resolveColor(context, "dirList_textView01_txt_color", R.color.dirList_textView01_txt_color);
		ColorPalette.dirListTextView02TextColor= resolveColor(context, "dirList_textView02_txt_color", R.color.dirList_textView02_txt_color);
		ColorPalette.dirListTextView03TextColor= resolveColor(context, "dirList_textView03_txt_color", R.color.dirList_textView03_txt_color);
		ColorPalette.menuReadTextColor= resolveColor(context, "menu_read_txt_color", R.color.menu_read_txt_color);
		ColorPalette.menuReadBlmarkTextColor= resolveColor(context, "menu_read_blmark_txt_color", R.color.menu_read_blmark_txt_color);
		ColorPalette.menuReadTopTextColor= resolveColor(context, "menu_read_top_txt_color", R.color.menu_read_top_txt_color);
		ColorPalette.helpTabPageTabBtnTextColor= resolveColor(context, "helpTabPage_tabBtn_txt_color", R.color.helpTabPage_tabBtn_txt_color);
		ColorPalette.helpTabPageSubTitleTextColor= resolveColor(context, "helpTabPage_subTitle_txt_color", R.color.helpTabPage_subTitle_txt_color);
		ColorPalette.helpTabPageContentTextColor= resolveColor(context, "helpTabPage_content_txt_color", R.color.helpTabPage_content_txt_color);
		ColorPalette.helpTabPageSoftInfoTextColor= resolveColor(context, "helpTabPage_softInfo_txt_color", R.color.helpTabPage_softInfo_txt_color);
		ColorPalette.helpTabPageTeamInfoTextColor= resolveColor(context, "helpTabPage_teamInfo_txt_color", R.color.helpTabPage_teamInfo_txt_color);
		ColorPalette.tabPageTabTextColor= resolveColor(context, "tabPage_tab_txt_color", R.color.tabPage_tab_txt_color);
		ColorPalette.catalogListChapterNameTextColor= resolveColor(context, "catalogList_chapterName_txt_color", R.color.catalogList_chapterName_txt_color);
		ColorPalette.catalogListChapterNameCurTextColor= resolveColor(context, "catalogList_chapterNameCur_txt_color", R.color.catalogList_chapterNameCur_txt_color);
		ColorPalette.bookmarkListNameTextColor= resolveColor(context, "bookmarkList_name_txt_color", R.color.bookmarkList_name_txt_color);
		ColorPalette.bookmarkListProgTextColor= resolveColor(context, "bookmarkList_prog_txt_color", R.color.bookmarkList_prog_txt_color);
		ColorPalette.bookmarkListTimeTextColor= resolveColor(context, "bookmarkList_time_txt_color", R.color.bookmarkList_time_txt_color);
		ColorPalette.remarkListTextTextColor= resolveColor(context, "remarkList_text_txt_color", R.color.remarkList_text_txt_color);
		ColorPalette.remarkListLabelTextColor= resolveColor(context, "remarkList_label_txt_color", R.color.remarkList_label_txt_color);
		ColorPalette.remarkListTimeTextColor= resolveColor(context, "remarkList_time_txt_color", R.color.remarkList_time_txt_color);
		ColorPalette.remarkListTextSelTextColor= resolveColor(context, "remarkList_text_sel_txt_color", R.color.remarkList_text_sel_txt_color);
		ColorPalette.pinyinNavTextColor= resolveColor(context, "pinyin_nav_txt_color", R.color.pinyin_nav_txt_color);
		ColorPalette.tipTitleViewTextColor= resolveColor(context, "tip_titleView_txt_color", R.color.tip_titleView_txt_color);
		ColorPalette.skinpageSkinNameColor= resolveColor(context, "skinpage_skin_name_color", R.color.skinpage_skin_name_color);
		ColorPalette.themeSetThemeNameTextColor= resolveColor(context, "themeset_themeName_txt_color", R.color.themeset_themeName_txt_color);
		ColorPalette.systemsetRPreviewTextColor= resolveColor(context, "systemsetR_preview_txt_color", R.color.systemsetR_preview_txt_color);
		ColorPalette.systemsetRSubTitleTextColor= resolveColor(context, "systemsetR_subTitle_txt_color", R.color.systemsetR_subTitle_txt_color);
		ColorPalette.systemsetRSubTitle2TextColor= resolveColor(context, "systemsetR_subTitle2_txt_color", R.color.systemsetR_subTitle2_txt_color);
		ColorPalette.systemsetROptionTextColor= resolveColor(context, "systemsetR_option_txt_color", R.color.systemsetR_option_txt_color);
	}

	/**
	 * Returns the app's default color for skin 0, when the skin package cannot be found, when it
	 * lacks keyName, or when the lookup throws Resources.NotFoundException. For currentSkinId 3
	 * and a package without "menu_read_txt_color", getIdentifier returns 0 and the default is
	 * used.
	 */
	private static int resolveColor(Context context, String keyName, int defaultColorId)
	{
		int color;
		if (currentSkinId == 0)
		{
			color = context.getResources().getColor(defaultColorId);
		}
		else
		{
			if (skinResources == null)
			{
				try
				{
					// On NameNotFoundException the cache stays null, so the next call tries the
					// package again.
					skinResources = context.getPackageManager().getResourcesForApplication("com.jb.gobook.skin.apk"+currentSkinId);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (skinResources == null)
			{
				color = context.getResources().getColor(defaultColorId);
			}
			else
			{
				try
				{
					// getIdentifier returns 0 when the package defines no color with this name.
					int resId = skinResources.getIdentifier(keyName, "color", "com.jb.gobook.skin.apk"+currentSkinId);
					if (resId != 0)
					{
						color = skinResources.getColor(resId);
					}
					else
					{
						color = context.getResources().getColor(defaultColorId);
					}
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
					color = context.getResources().getColor(defaultColorId);
				}
			}
		}
		return color;
	}

	/**
	 * Same lookup as getSkinBitmapDrawable for the current skin; with currentSkinId 0 the package
	 * string ends in "0" and the built-in image is returned.
	 */
	public static BitmapDrawable getCurrentBitmapDrawable(Context context, String imgName, int defaultImgId)
	{
		return getSkinBitmapDrawable(context, "com.jb.gobook.skin.apk"+currentSkinId, imgName, defaultImgId);
	}

	/**
	 * Same result as getSkinDrawableForCurrent and getSkinDrawableOf: each resolves imgName in the
	 * current skin's package with the built-in drawable as fallback.
	 */
	public static Drawable getCurrentDrawable(Context context, String imgName, int defaultImgId)
	{
		return getSkinDrawable(context, "com.jb.gobook.skin.apk"+currentSkinId, imgName, defaultImgId);
	}
	public static Drawable getSkinDrawableForCurrent(Context context, String imgName, int defaultImgId)
	{
		return getSkinDrawable(context, "com.jb.gobook.skin.apk"+currentSkinId, imgName, defaultImgId);
	}

	public static Drawable getSkinDrawableOf(Context context, String imgName, int defaultImgId)
	{
		return getSkinDrawable(context, "com.jb.gobook.skin.apk"+currentSkinId, imgName, defaultImgId);
	}

	/**
	 * Loads drawable imgName from packageName, falling back to defaultImgId. The resource must be
	 * a bitmap, or the cast throws ClassCastException. Also falls back to defaultImgId when the
	 * skin lookup throws Resources.NotFoundException.
	 */
	public static BitmapDrawable getSkinBitmapDrawable(Context context, String packageName, String imgName, int defaultImgId)
	{
		BitmapDrawable bitmapDrawable = null;
		String keyName = "drawable/"+imgName;
		// The package string for skin id 0 is treated like a null package and never reaches the
		// package manager.
		if(packageName == null || packageName.equals("com.jb.gobook.skin.apk0")){			
			bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(defaultImgId);
		}else{
			// A non-null cache is used as is, even if it was loaded for another package, which is
			// why loadSkins resets it before each thumbnail.
			if(skinResources == null)
			{
				try {
					skinResources = context.getPackageManager().getResourcesForApplication(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			if(skinResources == null)
			{
				bitmapDrawable=(BitmapDrawable)context.getResources().getDrawable(defaultImgId);
			}
			else
			{
				try {
					// The "drawable/" prefix together with the "drawable" type still resolves,
					// because getIdentifier accepts the type/name form.
					int resId=skinResources.getIdentifier(keyName, "drawable", packageName);
					if(resId!=0)
					{
						Drawable drawable = skinResources.getDrawable(resId);
						bitmapDrawable = (BitmapDrawable)drawable;
						if (bitmapDrawable == null)
						{
							bitmapDrawable=(BitmapDrawable)context.getResources().getDrawable(defaultImgId);
						}
					}
					else
					{
						bitmapDrawable=(BitmapDrawable)context.getResources().getDrawable(defaultImgId);
					}
						
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					bitmapDrawable=(BitmapDrawable)context.getResources().getDrawable(defaultImgId);
				}
			}
		}
		return bitmapDrawable;
	}

	public static Drawable getSkinDrawable(Context context, String packageName, String imgName, int defaultImgId)
	{
		return resolveSkinDrawable(context, packageName, imgName, defaultImgId, true);
	}

	/**
	 * With fallbackToDefault false, a skin package lacking imgName makes this return null instead
	 * of the built-in drawable. A Resources.NotFoundException from the skin lookup returns null
	 * whichever flag is passed, while a null package, the id-0 package or an unloadable package
	 * always return the built-in drawable.
	 */
	public static Drawable resolveSkinDrawable(Context context,
	String packageName, String imgName, int defaultImgId,
	boolean fallbackToDefault) {
		Drawable drawable = null;
		String keyName = "drawable/" + imgName;
		if (packageName == null || packageName.equals("com.jb.gobook.skin.apk0")) {
			return context.getResources().getDrawable(defaultImgId);
		}

		if (skinResources == null) {
			try {
				skinResources = context.getPackageManager().getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (skinResources == null) {
			return context.getResources().getDrawable(defaultImgId);
		}

		try {
			int resId = skinResources.getIdentifier(keyName, "drawable", packageName);
			if (resId != 0) {
				drawable = skinResources.getDrawable(resId);
				// A null result from the skin package is replaced by the default before returning.
				if (drawable == null) {
					drawable = context.getResources().getDrawable(defaultImgId);
				}
				return drawable;
			}
			if (fallbackToDefault)
				return context.getResources().getDrawable(defaultImgId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
