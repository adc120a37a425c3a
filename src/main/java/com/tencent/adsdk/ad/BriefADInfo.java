package com.tencent.adsdk.ad;

/**
 * An ad's id and the stamp of its last change, all a request tells of the ads it holds.
 */
public class BriefADInfo {

    public int mcontentId = 0;

    public long mTimestamp = 0;

    public BriefADInfo() {
    }

    public BriefADInfo(int contentId, long timestamp) {
        mcontentId = contentId;
        mTimestamp = timestamp;
    }
}
