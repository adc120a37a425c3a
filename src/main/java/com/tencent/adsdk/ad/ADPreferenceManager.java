/*
 * Stores two longs in a private preferences file; each getter falls back to a default when nothing
 * has been saved, and each save commits before it returns.
 */
package com.tencent.adsdk.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad server's last-update stamp and the request interval, kept across starts.
 */
public class ADPreferenceManager {

    /**
     * This is a different file from SharedPreferencesTool's, so the keys of the two never clash.
     */
    private static final String PREFS_NAME = "adsdk_ad_prefs";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_REQ_INTERVAL_TIME = "req_interval_time";
    /**
     * Five minutes in milliseconds, the period TaskManager starts with.
     */
    public static final long DEFAULT_REQ_INTERVAL_TIME = 300000;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLastUpdateTime(Context context) {
        // 0 means that no update stamp has been saved yet.
        return getPrefs(context).getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public static void saveLastUpdateTime(Context context, long lastUpdateTime) {
        // commit writes on the calling thread and returns only when the value is stored.
        getPrefs(context).edit().putLong(KEY_LAST_UPDATE_TIME, lastUpdateTime).commit();
    }

    /**
     * In milliseconds.
     */
    public static long getReqIntervalTime(Context context) {
        return getPrefs(context).getLong(KEY_REQ_INTERVAL_TIME, DEFAULT_REQ_INTERVAL_TIME);
    }

    public static void saveReqIntervalTime(Context context, long intervalTime) {
        getPrefs(context).edit().putLong(KEY_REQ_INTERVAL_TIME, intervalTime).commit();
    }
}
