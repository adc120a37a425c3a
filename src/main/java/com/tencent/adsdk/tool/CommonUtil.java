package com.tencent.adsdk.tool;

public class CommonUtil {

    /**
     * True for null and for "".
     */
    public static boolean ckIsEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
