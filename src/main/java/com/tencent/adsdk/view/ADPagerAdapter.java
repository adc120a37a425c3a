/*
 * Feeds a list of ad items to a scrolling pager as image pages, sizes each page container from the
 * ad's space type and bitmap, and turns taps into click reports and download requests. The pager
 * passes raw page positions to getContainer and getView, and both map them through getPosition, so
 * in loop mode a huge page count reuses a few items. Show and click reports each keep a
 * per-instance set of content ids, so each id is uploaded at most once per event kind for the
 * adapter's lifetime.
 */
package com.tencent.adsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.ad.ADType;
import com.tencent.adsdk.download.ADDownLoadManager;
import com.tencent.adsdk.stat.ReportEvent;
import com.tencent.adsdk.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ADPagerAdapter extends ScrollPagerAdapter implements View.OnClickListener {

    private static final String TAG = "ADPagerAdapter";

    private Context context;
    private List<ADItem> adItemList;
    private LayoutInflater mInflater;
    /**
     * Item count captured in the constructor; loop mode wraps raw positions by this value, and
     * updateData does not change it.
     */
    private int size;
    private boolean isLooper;
    public long instaTimeStamp = 0;
    public long destroyTimeStamp = 0;
    public static final int MAX_VALUE = Integer.MAX_VALUE;

    private int screenDir = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Content ids already uploaded as shown; a repeat id is only logged.
     */
    private HashSet<Integer> mRecordADShowId = new HashSet<Integer>();
    /**
     * Kept apart from the shown ids, so an ad whose show was reported still gets its click
     * reported once.
     */
    private HashSet<Integer> mRecordADClickId = new HashSet<Integer>();

    /**
     * dir is a Configuration orientation constant; the list reference is held directly, so
     * updateData clears and refills the caller's own list.
     */
    public ADPagerAdapter(Context context, ArrayList<ADItem> adItemList, int dir) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adItemList = adItemList;
        this.size = adItemList.size();
        this.isLooper = false;
        this.screenDir = dir;
    }

    /**
     * Replaces the contents in place, not the reference, then tells the pager to rebuild its
     * pages.
     */
    public void updateData(List<ADItem> updateADItemList) {
        adItemList.clear();
        adItemList.addAll(updateADItemList);
        notifyDataSetChanged();
    }

    public List<ADItem> getData() {
        return adItemList;
    }

    /**
     * A null list gives no pages; in loop mode the count is Integer.MAX_VALUE whatever the item
     * count, so every position must be wrapped before indexing.
     */
    @Override
    public int getCount() {
        if (adItemList == null) {
            return 0;
        } else {
            return isLooper ? MAX_VALUE : adItemList.size();
        }
    }

    /**
     * With 3 items in loop mode, position 7 maps to 7 % 3 = 1; without loop mode the position is
     * used unchanged.
     */
    private int getPosition(int position) {
        return isLooper ? position % this.size : position;
    }

    public void setLoopMode(boolean isLooper) {
        this.isLooper = isLooper;
    }

    /**
     * Fits the container to the item's bitmap using the ad manager's reported width and height and
     * returns the same container; positions past the list end leave it untouched.
     */
    @Override
    public ViewGroup getContainer(ViewGroup container, int position) {
        // size the container according to the ad space type and its image
        try {
            if (adItemList != null && adItemList.size() > getPosition(position)) {
                ADItem item = adItemList.get(getPosition(position));
                // Pause inserts keep the bitmap's aspect ratio inside 80% of the screen, bound by
                // whichever side is the tighter fit.
                if (item.iSpaceType == ADType.Pause_InsertAD) {
                    Bitmap mBitmap = item.bitMap;
                    float bitRat = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
                    float scrRat = (float) ADManager.getInstance().getWidth() / (float) ADManager.getInstance().getHeight();
                    // A bitmap narrower in ratio than the screen is bound by height: on a
                    // 1080x1920 screen (ratio 0.5625) a 300x1000 bitmap (0.3) gives Hrate =
                    // 1536/1000 = 1.536 and a 460x1536 container.
                    if (bitRat < scrRat) {
                        double Hrate = (double) ADManager.getInstance().getHeight() * 0.8 / (double) mBitmap.getHeight();
                        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams((int) (mBitmap.getWidth() * Hrate), (int) (ADManager.getInstance().getHeight() * 0.8));
                        container.setLayoutParams(lparams);
                    }
                    else if (bitRat >= scrRat) {
                        // A wider or equal ratio is bound by width: a 600x400 bitmap on the same
                        // screen gives Vrate = 864/600 = 1.44 and an 864x576 container.
                        double Vrate = (double) ADManager.getInstance().getWidth() * 0.8 / (double) mBitmap.getWidth();
                        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams((int) (ADManager.getInstance().getWidth() * 0.8), (int) (mBitmap.getHeight() * Vrate));
                        container.setLayoutParams(lparams);
                    }
                }
                else if (item.iSpaceType == ADType.BannerAD) {
                    Bitmap mBitmap = item.bitMap;
                    // Banners span the full width and scale height by the same factor: a 640x100
                    // bitmap on a 1080-wide screen gives rate 1.6875 and a height of 168.
                    double rate = (double) ADManager.getInstance().getWidth() / (double) mBitmap.getWidth();
                    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ADManager.getInstance().getWidth(), (int) (mBitmap.getHeight() * rate));
                    // The bottom banner position pins the banner to the bottom and the top one to
                    // the top; any other value leaves the default gravity.
                    if (ADManager.getInstance().getBannerPosition() == BannerADView.BannerBottom) {
                        lparams.gravity = Gravity.BOTTOM;
                    } else if (ADManager.getInstance().getBannerPosition() == BannerADView.BannerTOP) {
                        Logger.d("ADPagerAdapter", "ssssssssssssssssssssssssssss");
                        lparams.gravity = Gravity.TOP;
                    }
                    container.setLayoutParams(lparams);
                }
                else if (item.iSpaceType == ADType.Exit_InsertAD) {
                    Bitmap bitMap = item.bitMap;
                    if (screenDir != Configuration.ORIENTATION_LANDSCAPE) {
                    }
                }
                else if (item.iSpaceType == ADType.HomePageAD) {
                    // Home page ads take the bitmap's own pixel size unscaled; with no bitmap the
                    // container is left as it was.
                    if (item.bitMap != null) {
                        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(item.bitMap.getWidth(), item.bitMap.getHeight());
                        container.setLayoutParams(lparams);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while sizing, such as a null bitmap for a pause insert or banner, is
            // printed, and the container keeps whatever params it had.
            e.printStackTrace();
        }
        return container;
    }

    @Override
    public View getView(int position, View cacheView, ViewGroup root) {

        ViewHolder holder;

        // New pages get one ImageView filling its parent; the adapter is its click listener, and
        // the holder sits in the view's tag so onClick can find the position.
        if (cacheView == null) {
            holder = new ViewHolder();
            cacheView = holder.imageView = new ImageView(context);
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.imageView.setAdjustViewBounds(true);
            holder.imageView.setOnClickListener(this);
            cacheView.setTag(holder);
        } else {
            holder = (ViewHolder) cacheView.getTag();
        }

        // Stores the raw pager position, not the wrapped index, so onClick wraps it again before
        // the lookup.
        holder.pos = position;
        ADItem item = adItemList.get(getPosition(position));
        holder.imageView.setImageBitmap(item.bitMap);
        return cacheView;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "AdapterClick");
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            int rawPos = holder.pos;
            Logger.d("ADPagerAdapter--other rawPos:"+rawPos);
            boolean res = false;
            ADItem item = null;
            // Checks the wrapped index against the current list size, which updateData may have
            // shrunk since the page was bound.
            if (adItemList != null && adItemList.size() > getPosition(rawPos)) {
                item = adItemList.get(getPosition(rawPos));
                res = true;
            }
            if (res) {
                Logger.d("ADPagerAdapter--reportADClickEvent:"+(item==null ?null :item.toString()+", pos:"+rawPos));
                reportADClickEvent(item);
                // A jumpUrl of exactly "-" skips the download; any other value goes to the
                // download manager on every tap, even when the click report was skipped as a
                // repeat.
                if (!item.jumpUrl.equals("-")) {
                    ADDownLoadManager.getInstance().downLoadAD(item);
                }
            }
        }
    }
    
    private void reportADClickEvent(ADItem item) {
        if (item != null) {
            try {
                // The id is recorded before the upload, so an upload that throws still marks it
                // reported and it is not sent again; exceptions are only printed.
                if (!mRecordADClickId.contains(item.contentId)) {
                    Logger.d("ADPagerAdapter--report adid:"+item.contentId);
                    mRecordADClickId.add(item.contentId);
                    HashMap<String, Object> extsData = new HashMap<String, Object>();
                    extsData.put("aditem", item);
                    extsData.put("logType", ReportEvent.TYPE_AD_CLICK);
                    Logger.d(TAG, "--reportAdClickEvent:"+item.title);
                    ReportEvent.upload(context, extsData);
                }
                else {
                    Logger.d("ADPagerAdapter--repeat report adid:"+item.contentId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Takes a raw pager position, wraps it as getView does, ignores positions past the list end,
     * and uploads each content id once per adapter.
     */
    public void reportADShowEvent(int position) {
        try {
            if (adItemList != null && adItemList.size() > getPosition(position)) {
                ADItem item = adItemList.get(getPosition(position));
                if (!mRecordADShowId.contains(item.contentId)) {
                    Logger.d("ADPagerAdapter--report adid:"+item.contentId);
                    mRecordADShowId.add(item.contentId);
                    HashMap<String, Object> extsData = new HashMap<String, Object>();
                    extsData.put("aditem", item);
                    extsData.put("logType", ReportEvent.TYPE_AD_SHOW);
                    ReportEvent.upload(context, extsData);
                }
                else {
                    Logger.d("ADPagerAdapter--repeat report adid:"+item.contentId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-page state kept in the ImageView's tag: the last raw pager position bound to it and the
     * view itself.
     */
    private static class ViewHolder {
        int pos;
        ImageView imageView;
    }
}
