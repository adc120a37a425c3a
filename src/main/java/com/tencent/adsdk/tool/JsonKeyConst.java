/*
 * Lists the field names used in JSON exchanged with the ad backend. These are keys read from ad
 * responses, keys for data to refresh after a report, and keys sent with reports. Values must
 * match the server's spelling exactly, because a changed string reads as a missing key.
 */
package com.tencent.adsdk.tool;

/**
 * 广告后台接口返回的数据的key值
 *
 */
public class JsonKeyConst {

    public static final String JUMP_URL = "sUrl"; // 广告跳转地址

    public static final String APN = "sApn"; // 网络类型

    public static final String CLIENT_IP = "sClientIP"; // 客户端IP地址

    public static final String SMID = "sMid"; // 设备smid

    public static final String MAT_ID = "matid"; // 广告的素材id

    public static final String INTEGRATE_URL = "str_url"; // 三方监测链接

    // json 广告信息响应相关的key值
    public static final String AD_APPID = "iAppId";
    /**
     * Constant names differ from their values; for example, AD_TITLE reads the field "sName".
     * Search by value when matching a payload.
     */
    public static final String AD_PAYTYPE = "iPayType";
    public static final String AD_CUSTOMERID = "iCustomerId";
    public static final String AD_URLTYPE = "iUrlType";
    public static final String AD_SHOWTYPE = "iShowType";
    public static final String AD_PROVIDERID = "iProviderId";
    public static final String AD_V = "sCVersion";
    public static final String AD_SCHEDULE = "iScheduleId";
    /**
     * Unlike its neighbours, this constant is named exactly like its value.
     */
    public static final String iAssistantId = "iAssistantId";
    public static final String AD_TITLE = "sName";
    public static final String AD_CONTENT = "sContent";
    public static final String AD_SPACE_ID = "iSpaceId";
    public static final String AD_ID = "iContentId";
    public static final String START_TIME = "dtStart";
    public static final String END_TIME = "dtEnd";
    public static final String AD_ADPOSINFO_LIST = "posList";//广告位列表
    public static final String AD_ADINFO_LIST = "adInfoList"; // 广告列表
    public static final String AD_POS_ID = "iSpaceType"; // 广告的广告位置id
    public static final String AD_POS_URL = "adUrl"; // 当前广告位的请求url
    public static final String AD_POS_ADS = "aContentIds";
    public static final String AD_POS_LOOP_TIME = "iLooptime"; // 广告轮播时间

    // json广告信息上报返回需要重新更新的信息列表
    public static final String LASTUPD_TIME = "sLastUpdTime";
    /**
     * These fields come back after a report and say what must be refreshed. They include picture
     * URLs and hash values in _H and _V pairs.
     */
    public static final String NEED_CHANGE = "iNeedChange";
    public static final String PIC_URL_H = "sPicUrl_H";
    public static final String PIC_URL_V = "sPicUrl_V";
    public static final String PIC_HASH_H = "sHashValue_H";
    public static final String PIC_HASH_V = "sHashValue_V";

    // json广告信息上报的参数key值
    public static final String OS = "os"; // 客户端系统
    /**
     * Report parameters. SESSION_ID maps to "openid", so the constant name and the field name on
     * the wire differ.
     */
    public static final String OS_V = "sOsVersion"; // 操作系统版本信息
    public static final String GAME_VERSION = "gameVersion"; // 游戏版本
    public static final String RESOLUTION = "sResolution";
    public static final String SCREEN_DIR = "screenDir"; // 屏幕方向
    public static final String SCREEN_DPI = "screenDpi"; // dpi
    public static final String SEND_TIME = "sendTime"; // 发送时间
    public static final String SESSION_ID = "openid"; // 用户的openid
    public static final String DEVICE_TOKEN = "";
    public static final String TIME_STAMP = "iTimestamp"; // 时间戳
    public static final String TRADEMARK = "sTradeMark"; // 手机厂商
    public static final String API_VERSION = "iApiVersion"; // 当前接口版本号
    public static final String LAST_TIME = "lastTime";

}
