/*
 * Reads a value from the meta-data in the app's own manifest.
 */
package com.tencent.adsdk.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConstansUtil {

    /**
     * The manifest meta-data value stored under key, or "" when there is none.
     */
    public static String getStringContent(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf also turns numeric or boolean meta-data into text, so an integer 100
            // becomes "100".
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the stack trace is printed and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
