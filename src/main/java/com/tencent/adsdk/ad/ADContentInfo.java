/*
 * Builds ad records for one ad space, either from a protobuf AdSpace message or from server JSON,
 * and keeps the raw source so toString can return it. The protobuf path, newInstances, drops any
 * ad whose package is already installed. It checks against a static list of installed applications
 * that isInstalled loads lazily and that newInstances invalidates on each call. Picture hashes
 * come from the picture URL path through isMD5Url when possible, otherwise from the message. The
 * JSON path runs from newInstance(String) to newInstance(JSONObject), and newInstanceList applies
 * the latter to each array element, skipping any that fail.
 */
package com.tencent.adsdk.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.tool.SafeJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tencent.ieg.mcross.McrossReport;

/**
 * 广告内容类，包含一条广告或者礼包的全部信息
 */
public class ADContentInfo extends BriefADInfo {

    /**
     * Installed applications cached across calls and shared by every instance; refreshed only when
     * hasInstalledInfo is false.
     */
    private static List<ApplicationInfo> packages;
    /**
     * Reset to false at the start of each newInstances call, so the installed list is fetched at
     * most once per batch of ads.
     */
    private static boolean hasInstalledInfo = false;

    public long mBeginTime = 0; /* 开始展示时间 */

    public long mEndTime = 0; /* 结束展示时间 */

    public String mTitle = ""; /* 广告标识名字，标题 */

    public String mContent = ""; /* 广告文案内容 */

    public int miScheduleId = 0; /* 广告订单id */

    public int mShowType = 0; /* 广告样式 */

    public int mPayType = 0; /* 计费类型 */

    public int mAppId = 0; /* 应用标识id */

    public int mProviderId = 0; /* 渠道id */

    public int mCustomerId = 0; /* 客户标识id */

    public int mUrlType = 0; /* Url类型 */

    public String mJumpUrl = ""; /* 跳转Url */

    public int mSpaceid = 0; /* 广告位标识ID */

    public int mISpaceType = 0;/* 广告位，1：banner；2：暂停页插屏；3：退出页插屏 */

    public String mPicUrl_H = ""; /* 预下载图片Url */

    public String mPicUrl_V = "";

    public String mHashValue_H = ""; /* 下载图片哈希值 */

    public String mHashValue_V = "";

    private String mRawContent = ""; /* 广告原始内容 */

    public int mIPlan = 0;

    public int mIFrame = 0;

    /**
     * 渠道特殊编码
     */
    public String mSExtend = "";

    public ADContentInfo() {
    }

    public ADContentInfo(int ADId, long timestamp) {
        super(ADId, timestamp);
    }

    /**
     * Looks up appPackageName by exact match in the cached installed list, loading the list first
     * if the cache is stale and a context is given. With a null context the previously cached
     * list, if any, is used; with no list at all the result is false.
     */
    private static boolean isInstalled(String appPackageName, Context context) {
        boolean ret = false;
        if (hasInstalledInfo == false && context != null) {
            packages = context.getPackageManager().getInstalledApplications(
                    PackageManager.GET_META_DATA);
            hasInstalledInfo = true;
        }
        if (packages != null) {
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(appPackageName)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;

    }

    /**
     * Converts every AdContent in the space into an ADContentInfo, skipping ads for installed
     * packages. Space id and space type come from the AdSpace and are shared by all ads of the
     * batch. Returns an empty list, never null, when the space holds no ads or all are skipped.
     */
    public static ArrayList<ADContentInfo> newInstances(
            McrossReport.AdSpace adSpace, int appid, Context context) {
        int spaceid;
        int posid;
        hasInstalledInfo = false;
        spaceid = (int) adSpace.getUintIspaceid();
        posid = (int) adSpace.getUintIspacetype();
        ArrayList<ADContentInfo> ads = new ArrayList<ADContentInfo>();
        if (adSpace.getMsgAdinfolistCount() > 0) {
            List<McrossReport.AdContent> adInfos = adSpace
                    .getMsgAdinfolistList();
            for (McrossReport.AdContent adContent : adInfos) {

                // 已安装应用的广告不展示
                if (isInstalled(adContent.getStrPkgname().toStringUtf8(),
                        context) == true) {
                    Logger.d("cloud--"
                            + adContent.getStrPkgname().toStringUtf8()
                            + "is installed");
                    continue;
                }

                ADContentInfo ad = new ADContentInfo();
                ad.mcontentId = (int) adContent.getUintIcontentid();
                ad.mBeginTime = adContent.getUintDtstart();
                ad.mEndTime = adContent.getUintDtend();

                ad.mTitle = adContent.getStrSname().toStringUtf8();
                ad.mContent = adContent.getStrScontent().toStringUtf8();

                ad.miScheduleId = (int) adContent.getUintIscheduleid();
                ad.mShowType = (int) adContent.getUintIshowtype();
                ad.mPayType = (int) adContent.getUintIpaytype();
                ad.mAppId = appid;

                ad.mProviderId = (int) adContent.getUintIproviderid();

                ad.mCustomerId = (int) adContent.getUintIcustomerid();

                ad.mUrlType = (int) adContent.getUintIurltype();
                ad.mJumpUrl = adContent.getStrSurl().toStringUtf8();

                ad.mSpaceid = spaceid;

                ad.mISpaceType = posid;

                ad.mPicUrl_H = adContent.getStrSpicurlH().toStringUtf8();
                // A hash embedded in the picture URL wins over the message's hash field, which is
                // used only when isMD5Url finds none.
                String hash_h = isMD5Url(ad.mPicUrl_H);
                if (hash_h != null) {
                    ad.mHashValue_H = hash_h;
                } else {
                    ad.mHashValue_H = adContent.getStrShashvalueH()
                            .toStringUtf8();
                }

                ad.mPicUrl_V = adContent.getStrSpicurlV().toStringUtf8();
                String hash_v = isMD5Url(ad.mPicUrl_V);
                if (hash_v != null) {
                    ad.mHashValue_V = hash_v;
                } else {
                    ad.mHashValue_V = adContent.getStrShashvalueV()
                            .toStringUtf8();
                }

                // Raw content here is the serialized message bytes decoded with the platform
                // default charset, not JSON text as on the JSON path.
                ad.mRawContent = new String(adContent.toByteArray());

                ad.mIPlan = (int) adContent.getUintIplan();
                ad.mIFrame = (int) adContent.getUintIframe();

                ad.mSExtend = adContent.getStrSextend().toStringUtf8();

                ads.add(ad);
            }
            return ads;
        }
        return ads;
    }

    /**
     * 从图片Url的倒数第二段路径（形如xxx_hash）中取出哈希值，取不到时返回null
     */
    public static String isMD5Url(String url) {
        String hash = null;
        String segments[] = url.split("/");
        if (segments.length > 2) {
            String segment = segments[segments.length - 2];
            String parts[] = segment.split("_");
            if (parts.length == 2) {
                hash = parts[1];
            }
        }
        return hash;
    }

    /**
     * 从接口返回的Json信息生成ADContentInfo实例
     * 
     * @param rawJson
     */
    public static ADContentInfo newInstance(String rawJson) {
        ADContentInfo info = null;

        // Null or empty input, as judged by CommonUtil.ckIsEmpty, yields null without parsing.
        if (CommonUtil.ckIsEmpty(rawJson)) {
            return info;
        }

        try {
            SafeJSONObject jsonRsp = new SafeJSONObject(rawJson);
            info = newInstance(jsonRsp);
            if (info != null) {
                // Replaces the re-serialized text set by the object overload with the exact input
                // string.
                info.mRawContent = rawJson;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return info;
        }

        return info;
    }

    /**
     * 从接口返回的JsonObject信息生成ADContentInfo实例
     * 
     * @param jsonRsp
     */
    public static ADContentInfo newInstance(JSONObject jsonRsp) {
        // Reads every field as a string and parses numbers itself; mcontentId and mTimestamp are
        // inherited fields. Any missing key or unparsable number makes the whole ad null rather
        // than partly filled. mIPlan, mIFrame and mSExtend are not read on this path and keep
        // their defaults.
        ADContentInfo ad = null;

        if (jsonRsp == null) {
            return ad;
        }

        ad = new ADContentInfo();
        ad.mRawContent = jsonRsp.toString();

        try {
            ad.mcontentId = Integer.parseInt(jsonRsp.getString("iContentId"));
            ad.mTimestamp = Long.parseLong(jsonRsp.getString("iTimestamp"));

            ad.mBeginTime = Long.parseLong(jsonRsp.getString("dtStart"));
            ad.mEndTime = Long.parseLong(jsonRsp.getString("dtEnd"));

            ad.mTitle = jsonRsp.getString("sName");
            ad.mContent = jsonRsp.getString("sContent");

            ad.miScheduleId = Integer.parseInt(jsonRsp
                    .getString("iScheduleId"));
            ad.mShowType = Integer.parseInt(jsonRsp.getString("iShowType"));
            ad.mPayType = Integer.parseInt(jsonRsp.getString("iPayType"));
            ad.mUrlType = Integer.parseInt(jsonRsp.getString("iUrlType"));
            ad.mAppId = Integer.parseInt(jsonRsp.getString("iAppId"));

            ad.mProviderId = Integer.parseInt(jsonRsp.getString("iProviderId"));
            ad.mCustomerId = Integer.parseInt(jsonRsp.getString("iCustomerId"));

            ad.mSpaceid = Integer.parseInt(jsonRsp.getString("iSpaceId"));

            ad.mISpaceType = Integer.parseInt(jsonRsp.getString("iSpaceType"));

            ad.mJumpUrl = jsonRsp.getString("sUrl");
            ad.mPicUrl_H = jsonRsp.getString("sPicUrl_H");
            ad.mHashValue_H = jsonRsp.getString("sHashValue_H");

            ad.mPicUrl_V = jsonRsp.getString("sPicUrl_V");
            ad.mHashValue_V = jsonRsp.getString("sHashValue_V");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return null;
        }

        return ad;
    }

    /**
     * Returns the elements that parse, logging and skipping null results and skipping elements
     * that are not objects; a null array gives an empty list.
     */
    public static ArrayList<ADContentInfo> newInstanceList(JSONArray adList) {
        ArrayList<ADContentInfo> adInstanceList = new ArrayList<ADContentInfo>();
        if (adList != null) {
            for (int index = 0; index < adList.length(); index++) {
                try {
                    JSONObject adJsonObj = adList.getJSONObject(index);
                    ADContentInfo ad = newInstance(adJsonObj);
                    if (ad != null) {
                        adInstanceList.add(ad);
                    } else {
                        Logger.d("AD is null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return adInstanceList;

    }

    /**
     * Returns the source the instance was built from: JSON text on the JSON paths, decoded message
     * bytes on the protobuf path, or an empty string for a default-constructed instance.
     */
    @Override
    public String toString() {
        return mRawContent;
    }
}
