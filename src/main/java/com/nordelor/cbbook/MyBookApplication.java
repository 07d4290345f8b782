/*
 * Process-wide setup at launch: the ad SDK first, then DisplayConfig before its dp conversion sets
 * the title size, then the tablet flag, and finally ACRA crash reporting.
 */
package com.nordelor.cbbook;

import android.app.Application;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.util2.ActivityLauncher;
import com.nordelor.util2.AdIdInitializer;
import com.nordelor.util2.DisplayConfig;

public class MyBookApplication extends Application { 
	
	@Override
	public void onCreate() {
		super.onCreate();
		AdIdInitializer.initAdSdk(getApplicationContext());
		
		DisplayConfig.init(this.getApplicationContext());
		ReaderSettings.titleSize = DisplayConfig.dpToPxTruncated(15.0F);
		//判断是平板还是手机，平板为2，手机为0 
		if (ActivityLauncher.isTablet())
		{
			ReaderSettings.x = 2;
		} 
		else 
		{
			ReaderSettings.x = 0;
		}
		// 初始化Acra
		org.acra.ACRA.init(this);
	}
}
