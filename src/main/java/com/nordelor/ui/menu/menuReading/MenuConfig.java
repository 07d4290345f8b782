/*
 * Describes the reading-menu buttons for each mode as four parallel tables, indexed first by mode
 * and then by position. buildItems walks itemNames for the mode and takes the same cell from each
 * of the other tables, so every other row must have at least as many entries.
 */
package com.nordelor.ui.menu.menuReading;

import android.content.Context;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

public class MenuConfig {
	public static String[][] itemNames = {
			{ "popmenu_font_size", "popmenu_light", "popmenu_night",
					"popmenu_dir_bm_list" },
			{ "popmenu_font_size", "popmenu_light", "popmenu_day",
					"popmenu_dir_bm_list" },
			{ "popmenu_light", "popmenu_scale", "popmenu_backlight" } };
	public static int[][] itemIcons = {
			{ R.drawable.popmenu_font_size, R.drawable.popmenu_light,
					R.drawable.popmenu_night, R.drawable.popmenu_dir_bm_list },
			{ R.drawable.popmenu_font_size, R.drawable.popmenu_light,
					R.drawable.popmenu_day, R.drawable.popmenu_dir_bm_list },
			{ R.drawable.popmenu_light, R.drawable.popmenu_scale,
					R.drawable.popmenu_backlight } };
	/**
	 * Each code becomes MenuItem2.tipId and is passed to ReadingMenu.handleAction when the finger
	 * is released.
	 */
	public static int[][] itemCodes = { { 8, 9, 10, 16 },
			{ 8, 9, 11, 16 },
			{ 9, 13, 14 } };
	public static int[][] itemTitles = { { R.string.menu_item_font,
			R.string.menu_item_screen,
			R.string.menu_item_bg,
			R.string.menu_item_catalog,

	}, { R.string.menu_item_font, R.string.menu_item_screen,
			R.string.menu_item_bg, R.string.menu_item_catalog, },
			{ R.string.menu_item_screen, R.string.menu_item_zoom,
					R.string.menu_item_backlight, } };

	/**
	 * mode must be 0, 1 or 2, or the array access throws. Mode 1, for example, yields four items
	 * with codes 8, 9, 11 and 16.
	 */
	public static List buildItems(Context context, int mode) {
		List list = new ArrayList();
		for (int i = 0; i < itemNames[mode].length; i++) {
			MenuItem2 item = new MenuItem2(itemIcons[mode][i], itemNames[mode][i],
					itemCodes[mode][i], itemTitles[mode][i]);
			list.add(item);
		}
		return list;
	}
}
