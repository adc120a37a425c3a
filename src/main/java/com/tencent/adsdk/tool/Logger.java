package com.tencent.adsdk.tool;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag unless a tag is given.
 */
public class Logger {

    public static final String TAG = "adsdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
