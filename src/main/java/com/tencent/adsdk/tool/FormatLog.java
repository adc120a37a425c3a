/*
 * Turns a map of the shape DownloadTransaction passes to ReportEvent.upload into an AdReport
 * protobuf, copying the ad's ids and texts and the SDK version into it.
 */
package com.tencent.adsdk.tool;

import com.google.protobuf.ByteString;
import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADItem;

import java.util.HashMap;

import tencent.ieg.mcross.McrossReport;

/**
 * Builds the report message of one show, click or download.
 */
public class FormatLog {

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile FormatLog instance;

    public static FormatLog getInstance() {
        if (instance == null) {
            synchronized (FormatLog.class) {
                if (instance == null) {
                    instance = new FormatLog();
                }
            }
        }
        return instance;
    }

    /**
     * The map holds the ad under "aditem" (an ADItem) and the ReportEvent type under "logType".
     */
    public McrossReport.AdReport formReport(HashMap<String, Object> map) {
        // Without "aditem" the item is null, and the first field read below throws a
        // NullPointerException.
        ADItem item = (ADItem) map.get("aditem");
        // Any Number works as the type: an Integer 3 becomes 3L, and a missing type becomes 0.
        Object logType = map.get("logType");
        return McrossReport.AdReport.newBuilder()
                .setUintLogtype(logType == null ? 0 : ((Number) logType).longValue())
                .setUintAssistantid(item.iAppId)
                .setUintIcontentid(item.contentId)
                .setUintIscheduleid(item.iSchedualId)
                .setUintIspaceid(item.iSpaceId)
                .setUintIspacetype(item.iSpaceType)
                .setUintIpaytype(item.iPayType)
                .setUintIshowtype(item.ShowType)
                .setUintIproviderid(item.iProviderId)
                .setUintIcustomerid(item.iCustomerId)
                .setUintIplan(item.iPlan)
                .setUintIframe(item.iFrame)
                .setStrSextend(toBytes(item.sExtend))
                .setStrOpenid(toBytes(item.iUserId))
                .setStrTitle(toBytes(item.title))
                .setUintScversion(ADManager.sADVersion)
                .build();
    }

    private static ByteString toBytes(String value) {
        // Null texts become an empty ByteString, since protobuf builder setters throw on null.
        return value == null ? ByteString.EMPTY : ByteString.copyFromUtf8(value);
    }
}
