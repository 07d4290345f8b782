/*
 * Holds screen metrics in static fields, filled once from a Context through init or initMetrics,
 * and converts dp to pixels with the stored density. initMetrics also sets StorageUtil.appDir and
 * sizes the reading area in ReaderSettings from the screen size minus its margins, so those
 * margins must already be set. Before initialization density is 1.0, so conversions return the dp
 * value.
 */
package com.nordelor.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.task.StorageUtil;

public class DisplayConfig {

	public static float density = 1.0f;
	public static float scaledDensity;
	public static int screenWidth, screenHeight;
	public static String packageName = "";
	public static int densityDpi;
	public static int touchSlop = 15;
	private static float widthScale = 1.0f;
	private static float heightScale = 1.0f;
	private static boolean initialized = false;

	/**
	 * convert dip to pixel
	 * 
	 * @param dip
	 * @return pixel
	 */
	public static int dpToPx(float dip) {
		// Adding 0.5 rounds positive results to nearest: 3dp at density 1.5 is 4.5 and becomes 5,
		// while dpToPxTruncated gives 4.
		return (int) (dip * density + 0.5f);
	}
	/**
	 * convert dip to pixel (truncated cast)
	 * @param dip
	 * @return pixel
	 */
	public static int dpToPxTruncated(float dip) {
		return (int) (dip * density);
	}

	/**
	 * Initialize display dimensions from given context
	 * @param context
	 */
	public static void init(Context context) {
		if (!initialized) {
			initMetrics(context);
		}
	}

	public static void initMetrics(Context context2) {
		if (context2 == null || context2.getResources() == null) {
			return;
		}
		// The flag is set only after a usable Context has been seen, so a null Context lets a
		// later init try again.
		initialized = true;
		packageName = context2.getPackageName();
		
		//设置app目录
		StorageUtil.appDir = "/"+context2.getString(R.string.bookname);
		

		final DisplayMetrics metrics = context2.getResources()
				.getDisplayMetrics();

		density = metrics.density;
		scaledDensity = metrics.scaledDensity;
		screenWidth = metrics.widthPixels;
		
		// The usable height leaves out 54dp: a 1280-pixel screen at density 2.0 gives 1280 - 108 =
		// 1172.
		screenHeight = (int) (metrics.heightPixels - DisplayConfig.density * 54.0f);

		densityDpi = metrics.densityDpi;

		final boolean isLandscape = screenWidth > screenHeight;

		final int defaultWidth = isLandscape ? 800 : 480;
		final int defaultHeight = isLandscape ? 480 : 800;

		// 整数除法
		widthScale = screenWidth / defaultWidth;
		heightScale = screenHeight / defaultHeight;
		
		//初始化阅读区域尺寸
		ReaderSettings.contentWidth = (int)screenWidth -ReaderSettings.marginLeft-ReaderSettings.marginRight;
		ReaderSettings.contentHeight = (int)(screenHeight-ReaderSettings.marginTop-ReaderSettings.marginBottom);



		// If getting the ViewConfiguration throws an Error, it is printed and touchSlop keeps its
		// default of 15.
		try {
			final ViewConfiguration viewConfiguration = ViewConfiguration
					.get(context2);
			if (viewConfiguration != null)
				touchSlop = viewConfiguration.getScaledTouchSlop();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
