/*
 * Builds a signed request URL from the protocol string. The signature is the lowercase hex MD5 of
 * the key followed by the current millisecond timestamp. The app id, the timestamp, the signature
 * and the screen density of ADManager's activity are added as query parameters.
 */
package com.tencent.adsdk.request;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.HexUtil;
import com.tencent.adsdk.tool.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class UrlManager {

    public static String getUrl(String protocol,String appid, String key ) {
        String url = "";
        try {
           
            String timestamp = "" + System.currentTimeMillis();
            // If MD5 cannot be obtained, the URL is never built and the empty string is logged and
            // returned.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            String OriginalSig = key;
                   
            // For example, key "abc" with timestamp "1234" hashes the text "abc1234". The same
            // timestamp string is sent, so the receiver can recompute the hash.
            OriginalSig += timestamp;
            digest.update(OriginalSig.getBytes());
            byte[] bResult = digest.digest();
            String sig = HexUtil.bytes2HexStr(bResult).toLowerCase(Locale.CHINA);
            url = protocol;
            url += "?iAppId=" +  appid ;
            url += "&timestamp=" + timestamp;
            url += "&sig=" + sig;
            url += "&sScreenDpi="+ADManager.getInstance().mActivity.getResources().getDisplayMetrics().densityDpi;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Logger.d("UrlManager url: "+url);
        return url;
    }
    
}
