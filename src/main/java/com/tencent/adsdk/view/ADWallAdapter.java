/*
 * Shows ad items in a list, one inflated row per item with the ad's bitmap in an image view, and
 * turns a tap on that image into a click report plus a download request. Row layout and image view
 * ids are resolved once through ADShowResID when the adapter is built. Neither show nor click
 * reports keep a record of earlier uploads, so every call or tap uploads again.
 */
package com.tencent.adsdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.download.ADDownLoadManager;
import com.tencent.adsdk.stat.ReportEvent;
import com.tencent.adsdk.tool.Logger;

import java.util.HashMap;
import java.util.List;

public class ADWallAdapter extends ArrayAdapter<ADItem> {

    private int mListItemId, mImageViewId;
    private int mScreenDir;
    private Context mContext;

    /**
     * Passes 0 as the row resource because getView inflates its own layout; a failed id lookup is
     * only logged and construction carries on.
     */
    public ADWallAdapter(Context context, List<ADItem> objects, int screenDir) {
        super(context, 0, objects);
        this.mScreenDir = screenDir;
        this.mContext = context;

        mListItemId = ADShowResID.getLayoutWallListItem(context);
        mImageViewId = ADShowResID.getIdWallImageView(context);
        if (mListItemId == 0 || mImageViewId == 0) {
            Logger.e("ADWallAdapter cloud.wall fail to find mListItemId resource layout,mImageViewId...");
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // mContext must be an Activity, since its inflater is reached through a cast; rows are
        // inflated without a parent.
        if (convertView == null) {
            // load list_item layout
            convertView = ((Activity) mContext).getLayoutInflater().inflate(mListItemId, null);
        }

        // get current AD and set its image to ImageView
        final ADItem ad = getItem(pos);
        ImageView imgView = (ImageView) convertView.findViewById(mImageViewId);
        imgView.setImageBitmap(ad.bitMap);
        // The item travels in the tag, and the listener is replaced on every bind, so a recycled
        // row's tap reads the ad it currently shows.
        imgView.setTag(ad);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADItem adItem = (ADItem) v.getTag();
                // Every tap is reported, repeats included, and then handed to the download
                // manager.
                reportADClickEvent(adItem);
                ADDownLoadManager.getInstance().downLoadAD(adItem);
            }
        });

        return convertView;
    }

    /**
     * Uploads one show event per item now in the adapter; a second call reports them all again,
     * and an exception stops the remaining uploads.
     */
    public void reportADShowEvent() {
        try {
            int count = this.getCount();
            if (count > 0) {
                for (int pos = 0; pos < count; pos++) {
                    ADItem ad = this.getItem(pos);
                    HashMap<String, Object> extsData = new HashMap<String, Object>();
                    extsData.put("aditem", ad);
                    extsData.put("logType", ReportEvent.TYPE_AD_SHOW);
                    ReportEvent.upload(mContext, extsData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null items are skipped; upload errors are printed and swallowed, so the tap still goes on to
     * the download.
     */
    private void reportADClickEvent(ADItem adItem) {
        if(adItem!=null)
        {
            try {
                HashMap<String, Object> extsData = new HashMap<String, Object>();
                extsData.put("aditem", adItem);
                extsData.put("logType", ReportEvent.TYPE_AD_CLICK);
                ReportEvent.upload(mContext, extsData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
