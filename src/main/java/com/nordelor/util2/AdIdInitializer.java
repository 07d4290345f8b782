/*
 * Picks one entry of appIds at random the first time, saves it under "appId" in the "adview"
 * preferences so later runs reuse the same value, and passes that value to the ad SDK.
 */
package com.nordelor.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mobads.AdView;

import java.util.Random;

public class AdIdInitializer {
    private static final String[] appIds = { "YOUR_BAIDU_APP_ID_1", "YOUR_BAIDU_APP_ID_2", "YOUR_BAIDU_APP_ID_3", "YOUR_BAIDU_APP_ID_4" };

    public static void initAdSdk(Context context2) {

        SharedPreferences preferences2 = context2.getSharedPreferences("adview", Context.MODE_PRIVATE);
        String appId = preferences2.getString("appId", "");
        if (appId == null || appId.equals("")) {
            int random = new Random().nextInt(appIds.length);
            appId = appIds[random];
            // commit writes synchronously, so the choice is already stored when the SDK calls run.
            preferences2.edit().putString("appId", appId).commit();
        }
        AdView.setAppSid(context2, appId);
        AdView.setAppSec(context2, appId);

    }
}
