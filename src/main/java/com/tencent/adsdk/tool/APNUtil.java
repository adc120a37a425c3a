package com.tencent.adsdk.tool;

import android.content.Context;

public class APNUtil {

    /**
     * The network code of NetManager (none 0, Wi-Fi 1, 3G 2, 2G 3, other -1) as a byte.
     */
    public static byte getApnType(Context context) {
        return (byte) new NetManager(context).getCurrentNetState();
    }
}
