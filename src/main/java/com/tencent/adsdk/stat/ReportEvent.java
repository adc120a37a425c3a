/*
 * Sends one ad statistics report. When the map holds an ADItem under "aditem", its fields are
 * logged, FormatLog encodes the whole map, and the resulting bytes are passed to UploadLog.
 */
package com.tencent.adsdk.stat;

import android.content.Context;

import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.tool.FormatLog;
import com.tencent.adsdk.tool.Logger;

import java.util.HashMap;

import tencent.ieg.mcross.UploadLog;

public class ReportEvent {
    public static final int TYPE_AD_SHOW = 1;
    public static final int TYPE_AD_CLICK = 2;
    public static final int TYPE_AD_DOWNLOAD = 3;

    public static void upload(Context context, HashMap<String, Object> map) {

        // Any exception, including a failed cast of "aditem", is caught and printed, so a failed
        // report never reaches the caller. A map without "aditem" or a null context sends nothing.
        try {
            if (map.containsKey("aditem") && null != context) {
                ADItem item = (ADItem) map.get("aditem");
                Logger.e("static report "+" : [contendId:"+item.contentId+",iSchedualId:"+item.iSchedualId+
                        ",iFrame:"+item.iFrame+",iplan:"+item.iPlan+",sExtend:"+item.sExtend+",positionid" + item.iSpaceType+"]");
                UploadLog.upload(context, FormatLog.getInstance().formReport(map).toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
