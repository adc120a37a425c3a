/*
 * Gathers the device and network details that getReqPacket copies into an ad request. The
 * constructor reads them from the given activity, from Build and from ADManager, so ADManager must
 * already hold its activity, context and screen size. Fields such as mAppId, mAppKey, mOpenid and
 * mAccType keep their empty defaults until the caller sets them.
 */
package com.tencent.adsdk.request;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.BriefADInfo;
import com.tencent.adsdk.tool.APNUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class ADRequestPara {
	
	
	public static int sGameVersion = 0;
	public static int sScreenDpi = 0;
    public String mAppId = "";
    public String mSessionId = "";
    public String mAppKey = "";
    public String mMatId = "";
    public String mXGId = "";
    public int mOs = 1;    //os =   1，android
    public String mOsVersion = "";
    public String mTradeMark = "";    //handset type
    public String mResolution = "";   //handset pix
    public String mApn = "";
    public String mMsdkVersion = "";
    public String mProtocolVer = "";
    public String mIosDeviceToken = "";
    public String mLastUpdTime = "";
    public int mADVersion = 0;
    public int mScreenDpi = 0;
    public int mScreenDir = 0;
    public String mClientIP = "";
    public String mAccType = "";
    public String mOpenid = "";

    public ArrayList<BriefADInfo> mAdInfoList = new ArrayList<BriefADInfo>();

    public ADRequestPara(Activity mActivity){
    	mXGId = "1";
		// The device ID is tried first, and only when it is null or empty does the Wi-Fi MAC
		// address take its place, read through ADManager's activity rather than mActivity.
		TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		mMatId = telephonyManager.getDeviceId();
		if(TextUtils.isEmpty(mMatId)) {
			WifiManager wifi = (WifiManager) ADManager.getInstance().mActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mMatId = info.getMacAddress();
		}
    	mScreenDir = mActivity.getResources().getConfiguration().orientation;
    	mScreenDpi = mActivity.getResources().getDisplayMetrics().densityDpi;
        mOs = 1;   //0x1
        mClientIP = getHostIp();
        mOsVersion = Build.VERSION.RELEASE;
        mTradeMark = Build.MODEL;
        // Formatted as width*height, e.g. 1080*1920.
        mResolution = ADManager.getInstance().getWidth() + "*" + ADManager.getInstance().getHeight();
        // The APN type byte is kept as decimal text because getReqPacket parses it back with
        // Long.parseLong.
        mApn = Byte.toString(APNUtil.getApnType(ADManager.getInstance().getContext()));
        mProtocolVer = "1.1";
        mADVersion = ADManager.sADVersion;
    }



	/**
	 * Returns the first non-loopback IPv4 address found, walking interfaces and their addresses in
	 * enumeration order; with none, or on any exception, it returns the string "null", which
	 * getReqPacket treats as 127.0.0.1.
	 */
	private String getHostIp() {

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}
		return "null";
	}

}
