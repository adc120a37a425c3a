/*
 * Classifies the device's current connection as one of the NET_TYPE_ codes, using the active
 * NetworkInfo from ConnectivityManager. No usable network gives NET_TYPE_NON and Wi-Fi gives
 * NET_TYPE_WIFI. Cellular links are split into 2G or 3G by their telephony subtype.
 */
package com.tencent.adsdk.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

/**
 * 网络状态连接管理类
 * 
 */
public class NetManager {

    /**
     * Used only to look up the connectivity service on each call, so the instance caches no
     * network state.
     */
    private Context context;
    /**
     * The codes do not rise with speed (3G is 2, 2G is 3), so compare them by name, not by size.
     */
    public static final int NET_TYPE_NON = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_3G = 2;
    public static final int NET_TYPE_2G = 3;

    public NetManager(Context context) {
        this.context = context;
    }

    /**
     * 获取当前的网络类型
     */
    public int getCurrentNetState() {
        // Stays -1 when the network is connected but is neither mobile nor Wi-Fi, such as
        // Ethernet. Callers can therefore receive a value outside the NET_TYPE_ constants.
        int mNetType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returning here makes an active network that is unavailable or disconnected count the
        // same as having no network.
        if (networkInfo == null || !networkInfo.isAvailable()
                || !networkInfo.isConnected()) {
            return NET_TYPE_NON;
        }
        if (networkInfo.getState() == State.CONNECTED) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // For example, an EDGE link yields NET_TYPE_2G (3) and an HSPA link yields
                // NET_TYPE_3G (2).
                int subtype = networkInfo.getSubtype();
                if (TelephonyManager.NETWORK_TYPE_CDMA == subtype) {// 2g
                    mNetType = NET_TYPE_2G;
                } else if (TelephonyManager.NETWORK_TYPE_EDGE == subtype) {// 2g
                    mNetType = NET_TYPE_2G;
                } else if (TelephonyManager.NETWORK_TYPE_GPRS == subtype
                        || TelephonyManager.NETWORK_TYPE_IDEN == subtype) {// 2g
                    mNetType = NET_TYPE_2G;
                } else if (TelephonyManager.NETWORK_TYPE_HSDPA == subtype
                        || TelephonyManager.NETWORK_TYPE_UMTS == subtype) {// 3g
                    mNetType = NET_TYPE_3G;
                } else if (TelephonyManager.NETWORK_TYPE_EVDO_A == subtype
                        || TelephonyManager.NETWORK_TYPE_EVDO_0 == subtype) {// 3g
                    mNetType = NET_TYPE_3G;
                } else if (TelephonyManager.NETWORK_TYPE_HSPA == subtype
                        || TelephonyManager.NETWORK_TYPE_HSUPA == subtype) {// 3g
                    mNetType = NET_TYPE_3G;
                } else {
                    // Any other mobile subtype, including newer or unknown ones, counts as 3G. So
                    // 2G is reported only for CDMA, EDGE, GPRS and iDEN.
                    mNetType = NET_TYPE_3G;
                }
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {

                mNetType = NET_TYPE_WIFI;
            }

        } else if (networkInfo.getState() == State.CONNECTING) {
            mNetType = NET_TYPE_NON;
        }

        return mNetType;
    }

}
