/*
 * Holds the text and background colors the UI draws with, as mutable static ARGB ints shared
 * across the app. SkinManager.applyColorTheme overwrites every field from the active skin package
 * or from the built-in color resources. A value copied out of here before a skin change keeps the
 * old color, so code should read the field at draw or bind time; SkinAdapter, for one, reads
 * skinpageSkinNameColor each time it binds a cell.
 */
package com.nordelor.ui.skin;

public class ColorPalette {

	/**
	 * Starts at 0 rather than an opaque value like the others, and keeps that only until the first
	 * applyColorTheme call assigns it.
	 */
	public static int descriptionTextBg = 0;
	/**
	 * Each initial value below is a placeholder for the period before applyColorTheme runs; the
	 * 0xFF top byte makes each of them fully opaque.
	 */
	public static int gridBookNameTextColor = 0xFFEDEDED;
	public static int gridBookNameNetTextColor = 0xFF4B5758;
	public static int gridBookNameNetProBgTextColor = 0xFF5D686F;
	public static int gridBookNameNetProTextColor = 0xFF1DEA6C;
	public static int gridPageNumTextColor = 0xFF5E5D5D;
	public static int pageSearchHintTextColor = 0xFF8E8D91;
	public static int pageSearchSearchTextColor = 0xFF8E8D91;
	public static int bookListBookNameTextColor = 0xFF323333;
	public static int bookListReadProgTextColor = 0xFF787979;
	public static int bookListBookTimeTextColor = 0xFF787979;
	public static int bookListLetterspaceTextColor = 0xFF505151;
	public static int groupListFileNameTextColor = 0xFF6C7272;
	public static int groupListBubbleTextColor = 0xFFFFFFFF;
	public static int groupListViewBgColor = 0xFF4D90A5;
	public static int pageImportTitleTextColor = 0xFFFFFFFF;
	public static int pageImportButton00TextColor = 0xFF5A5A5A;
	public static int pageImportAutoScanTextColor = 0xFFE5E5E5;
	public static int pageImportBottomBtnTextColor = 0xFF5A5A5A;
	public static int dirListTextView01TextColor = 0xFF5A5A5A;
	public static int dirListTextView02TextColor = 0xFF5A5A5A;
	public static int dirListTextView03TextColor = 0xFF888889;
	public static int menuReadTextColor = 0xFF174656;
	public static int menuReadBlmarkTextColor = 0xFF174656;
	public static int menuReadTopTextColor = 0xFF595B5C;
	public static int helpTabPageTabBtnTextColor = 0xFFE6EAEA;
	public static int helpTabPageSubTitleTextColor = 0xFF2274B9;
	public static int helpTabPageContentTextColor = 0xFF8C8D8D;
	public static int helpTabPageSoftInfoTextColor = 0xFF626262;
	public static int helpTabPageTeamInfoTextColor = 0xFF8C8D8D;
	public static int tabPageTabTextColor = 0xFFE6EAEA;
	public static int catalogListChapterNameTextColor = 0xFF505151;
	public static int catalogListChapterNameCurTextColor = 0xFF2274B9;
	public static int bookmarkListNameTextColor = 0xFF505151;
	public static int bookmarkListProgTextColor = 0xFF8D8F8F;
	public static int bookmarkListTimeTextColor = 0xFF8D8F8F;
	public static int remarkListTextTextColor = 0xFF2274B9;
	public static int remarkListLabelTextColor = 0xFF8D8F8F;
	public static int remarkListTimeTextColor = 0xFF8D8F8F;
	public static int remarkListTextSelTextColor = 0xFFAEE1E9;
	public static int pinyinNavTextColor = 0xFF969797;
	public static int tipTitleViewTextColor = 0xFFFFFFFF;
	/**
	 * Read by SkinAdapter.getView for the skin name labels in the skin picker grid.
	 */
	public static int skinpageSkinNameColor = 0xFF667383;
	public static int themeSetThemeNameTextColor = 0xFF667383;
	public static int systemsetRPreviewTextColor = 0xFF7B7B7C;
	public static int systemsetRSubTitleTextColor = 0xFF4C4C4C;
	public static int systemsetRSubTitle2TextColor = 0xFF7B7B7C;
	public static int systemsetROptionTextColor = 0xFF8C8D8D;
}
