/*
 * Static helpers: open a market search for an APK, map the localized language string to a numeric
 * code or to ReaderSettings.languageType, format a ratio as a percentage, and report build info
 * and a per-install ID. The language helpers read the string through MyBookActivity.getInstance(),
 * so that instance must exist before they are called.
 */
package com.nordelor.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.math.BigDecimal;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;

public class DeviceUtils {

	/**
	 * 根据url中的apk名到应用市场搜索,依次尝试com.android.vending、com.jiubang.market和直接打开url,
	 * 打开失败时返回false
	 */
	public static boolean openMarket(String url, Context context) {
		boolean result = false;
		if (context != null) {
			// The search term is the name between the last '/' and ".apk"; for "a/b/reader.apk" it
			// is "reader". If either marker is missing nothing is launched and false is returned.
			int startIndex = url.lastIndexOf("/");
			int endIndex = url.indexOf(".apk");

			if (startIndex >= 0 && endIndex >= 0) {
				String marketUrl = "market://search?q="
						+ url.substring(startIndex + 1, endIndex);
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				it.setPackage("com.android.vending");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException activitynotfoundexception) {
					// With no activity for the first market package, this retries with a second
					// market package and then falls back to opening the url itself.
					try {
						it = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
						it.setPackage("com.jiubang.market");
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					} catch(ActivityNotFoundException activitynotfoundexception2) {
						Uri uri = Uri.parse(url);
						if (uri != null) {
							Intent browser = new Intent(Intent.ACTION_VIEW, uri);
							browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(browser);
							} catch (ActivityNotFoundException e) {
								return result;
							}	
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return result;
				}
				result = true;
			}
		}

		return result;
	}

	public static String getLanguageCode() {
		String lanCode = null;
		String str = MyBookActivity.getInstance().getString(
				R.string.locale_language);
		// A null string, English, Polish and any unlisted language all map to "218".
		if (str == null) {
			lanCode = "218";
		} else if (str.equals("English")) {
			lanCode = "218";
		} else if (str.equals("简体")) {
			lanCode = "217";
		} else if (str.equals("繁体")) {
			lanCode = "219";
		} else if (str.equals("韩语")) {
			lanCode = "225";
		} else if (str.equals("俄语")) {
			lanCode = "224";
		} else if (str.equals("波兰语")) {
			lanCode = "218";
		} else {
			lanCode = "218";
		}
		return lanCode;
	}
	
	public static void updateLanguageSetting() {
		String str = MyBookActivity.getInstance().getString(
				R.string.locale_language);
		
		// Null and any unlisted language give 0, and both Chinese variants share 4.
		if (str == null) {
			ReaderSettings.languageType = 0;
		} else if (str.equals("韩语")) {
			ReaderSettings.languageType = 1;
		} else if (str.equals("俄语")) {
			ReaderSettings.languageType = 2;
		} else if (str.equals("波兰语")) {
			ReaderSettings.languageType = 3;
		} else if (str.equals("简体") || str.equals("繁体")) {
			ReaderSettings.languageType = 4;
		} else {
			ReaderSettings.languageType = 0;
		}
	}
	
	public static String formatPercent(float ratio) {
		// String.valueOf can use exponent form for very small or large floats, and BigDecimal
		// turns that back into plain digits so the cut below works.
		String ratio2 = String.valueOf(ratio * 100);
		if (ratio2.indexOf('E') >= 0) {
			ratio2 = new BigDecimal(ratio2).toPlainString();
		}
		// Keeps at most two digits after the point. Example: 0.015625f gives "1.5625", the point
		// sits at 1 and 6 - 1 > 3, so the result is "1.56%"; 0.25f gives "25.0" and stays "25.0%".
		int precision = (ratio2.length() - ratio2.indexOf("."))>3?ratio2.indexOf(".") + 3:ratio2.length();
		return ratio2.substring(0, precision) + "%";
	}
	
	public static String getDeviceInfo() {
		String str = "";
		str += "Product=" + android.os.Build.PRODUCT;
		str += "\nPhoneModel=" + android.os.Build.MODEL;
		str += "\nDevice=" + android.os.Build.DEVICE;
		str += "\nAndroidVersion=" + android.os.Build.VERSION.RELEASE;
		str += "\nBrand=" + android.os.Build.BRAND;
		return str;
	}
	
	public static String getDeviceId(Context context) {
		return new DeviceIdProvider().getDeviceId(context);
	}
	

}
