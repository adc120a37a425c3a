/*
 * Reads and writes strings in a private preferences file of the SDK.
 */
package com.tencent.adsdk.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SDK's own preferences file.
 */
public class SharedPreferencesTool {

    public static final String PREFS_NAME = "adsdk_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // defValue is returned when the key was never stored.
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit blocks until the value is written to disk.
        getPrefs(context).edit().putString(key, value).commit();
    }
}
