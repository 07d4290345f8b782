/*
 * Gives the app's root storage path and the current time as short clock text, sharing one static
 * Time object that is reset to now on each call.
 */
package com.nordelor.book.env;

import android.text.format.Time;

import com.nordelor.task.StorageUtil;

public class ClockUtil
{
    static Time time;
    private static String path;
    
    static {
        ClockUtil.path = null;
        ClockUtil.time = new Time();
    }
    
    /**
     * Joins StorageUtil's external directory and app directory without adding a separator, so any
     * separator must already be part of those values.
     */
    public static String getRootPath() {
        return StorageUtil.externalDir + StorageUtil.appDir;
    }
    
    /**
     * Minutes below 10 get a leading zero and the hour is left unpadded, so 9:05 gives "9:05" and
     * 14:30 gives "14:30". A minute of -1 gives null.
     */
    public static String getClockText() {
        ClockUtil.time.setToNow();
        final int hour = ClockUtil.time.hour;
        final int minute = ClockUtil.time.minute;
        if (-1 != minute) {
            if (10 > minute) {
                final StringBuilder append = new StringBuilder(String.valueOf(hour)).append(":0");
                final int n = minute;
                return append.append(n).toString();
            }
            final StringBuilder append2 = new StringBuilder(String.valueOf(hour)).append(":");
            final int n2 = minute;
            return append2.append(n2).toString();
        }
        return null;
    }
}
