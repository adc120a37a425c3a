/*
 * Shows an exit-type interstitial ad. show closes any open ad dialog and reloads the Exit_InsertAD
 * ad position from ADManager. It turns the position's entries into ADParcelable items for the
 * current orientation. It opens the dialog with the position's loop time and observer only when at
 * least one item was built, and reports that through its boolean result. A static broadcast
 * receiver registered at construction reruns the reload on the com.adsdk.ADViewReceiver action,
 * and a reload that ends with no items closes the ad dialog. The static Destroy unregisters that
 * receiver and closes the dialog.
 */
package com.tencent.adsdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADContentInfo;
import com.tencent.adsdk.ad.ADParcelable;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADType;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;

import java.util.ArrayList;

/**
 * 挂起广告
 *
 */
public class StopView {

    /**
     * Becomes true once any StopView is built; Destroy and the receiver check it, and nothing in
     * this class sets it back to false.
     */
    private static boolean is_init = false;
    /**
     * Each construction unregisters the previous receiver and replaces it, so Destroy unregisters
     * the one created by the latest StopView.
     */
    private static BroadCastStopViewReceiver stopViewReceiver;
    /**
     * 挂起广告源数据
     */
    private ArrayList<ADContentInfo> ADInfoList;

    /**
     * Only set from a loaded position, so it keeps its last value (0 at start) when the position
     * lookup returns null.
     */
    private int loopTime = 0; // 轮播间隔
    /**
     * Compared with ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT to choose a picture URL; any
     * other value copies no fields into the built items.
     */
    private int screenDir = 0;

    /**
     * Stays null until setStopObserver is called, and show passes it to openAdDialog as it is.
     */
    private StopObserver mObserver = null;

    /**
     * Set by casting the constructor's Context, so the constructor throws ClassCastException
     * unless it is given an Activity.
     */
    private Activity mActivity;

    /**
     * Cleared and refilled in place on every reload; its size after the reload decides what show
     * returns.
     */
    private ArrayList<ADParcelable> adParcelables = new ArrayList<ADParcelable>();

    /**
     * initView runs before the receiver is registered because a broadcast reload reads screenDir
     * in fillItemList.
     */
    public StopView(Context context) {
        mActivity = (Activity) context;
        initView();
        initBroadCastReceiver();
        is_init = true;
    }

    private void initView() {
        ADInfoList = new ArrayList<ADContentInfo>();
        // Orientation is read only once, so a later rotation does not change which picture URL
        // fillItemList picks.
        screenDir = this.mActivity.getResources().getConfiguration().orientation;
    }

    private static void RegisterBroadCastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.adsdk.ADViewReceiver");
        // 注册广播
        ADManager.getInstance().getBroadcastManager()
                .registerReceiver(stopViewReceiver, myIntentFilter);
    }

    private static void unRegisterReceiver() {
        ADManager.getInstance().getBroadcastManager().unregisterReceiver(stopViewReceiver);
    }

    /**
     * Unregistering before the static field is overwritten keeps an earlier instance's receiver
     * from staying registered and refreshing that older instance.
     */
    private void initBroadCastReceiver() {
        if (stopViewReceiver != null) {
            unRegisterReceiver();
        }
        stopViewReceiver = new BroadCastStopViewReceiver();
        StopView.RegisterBroadCastReceiver();
    }

    private void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public int getLoopTime() {
        return this.loopTime;
    }

    /**
     * When the position lookup returns null, the previous items and loop time are left unchanged,
     * so show can still open the items from an earlier load.
     */
    private void getADdata() {
        try {

            ADPosInfo posinfo = ADManager.getInstance().getADPosInfoListFromDBByTpe(ADType.Exit_InsertAD);// 挂起广告位类型
            if (posinfo != null) {
                setLoopTime(posinfo.mPLoopTime);
                ADInfoList = posinfo.mADList;
                fillItemList(ADInfoList);

            }
        } catch (Exception e) {
            // A null ad list makes fillItemList throw after it has already cleared adParcelables,
            // so show then returns false.
            e.printStackTrace();
        }

    }

    /**
     * Integer.parseInt throws NumberFormatException when the manager's appid is not a decimal
     * integer.
     */
    private ADParcelable blankADParcelable() {
        ADParcelable contentpacel = new ADParcelable();
        contentpacel.setiSpaceType(ADType.Exit_InsertAD);
        contentpacel.setContentId(0);
        contentpacel.setPicPath("exit_blank.jpg");
        contentpacel.setJumpUrl("http://dl.example/app/exit_default.apk");
        contentpacel.setSpaceId(0);
        contentpacel.setSExtend("默认装配");
        contentpacel.setIFrame(0);
        contentpacel.setIPlan(0);
        contentpacel.setPayType(0);
        contentpacel.setShowType(0);
        contentpacel.setProviderId(0);
        contentpacel.setCustomerId(0);
        contentpacel.setAppId(Integer.parseInt(ADManager.getInstance().appid));
        contentpacel.setTitle("应用宝");
        contentpacel.setSchedualId(0);

        return contentpacel;
    }

    /**
     * Example: in portrait with two entries where only the first has a non-null mPicUrl_V, one
     * item is kept with the vertical picture. If instead both were null, the list ends empty and
     * the dialog is closed.
     */
    private void fillItemList(ArrayList<ADContentInfo> inADInfoList) {
        adParcelables.clear();
        if (!inADInfoList.isEmpty()) {
            for (ADContentInfo adinfo : inADInfoList) {
                ADParcelable contentpacel = new ADParcelable();
                if (screenDir == Configuration.ORIENTATION_LANDSCAPE) {
                    if (adinfo.mPicUrl_H != null) {
                        contentpacel.setiSpaceType(adinfo.mISpaceType);
                        contentpacel.setContentId(adinfo.mcontentId);
                        contentpacel.setPicPath(adinfo.mPicUrl_H);
                        contentpacel.setJumpUrl(adinfo.mJumpUrl);
                        contentpacel.setSpaceId(adinfo.mSpaceid);
                        contentpacel.setSExtend(adinfo.mSExtend);
                        contentpacel.setIFrame(adinfo.mIFrame);
                        contentpacel.setIPlan(adinfo.mIPlan);
                        contentpacel.setPayType(adinfo.mPayType);
                        contentpacel.setShowType(adinfo.mShowType);
                        contentpacel.setProviderId(adinfo.mProviderId);
                        contentpacel.setCustomerId(adinfo.mCustomerId);
                        contentpacel.setAppId(adinfo.mAppId);
                        contentpacel.setTitle(adinfo.mTitle);
                        contentpacel.setSchedualId(adinfo.miScheduleId);
                    } else {
                        Logger.e("StopView pic url is null");
                    }

                } else if (screenDir == Configuration.ORIENTATION_PORTRAIT) {
                    if (adinfo.mPicUrl_V != null) {
                        contentpacel.setiSpaceType(adinfo.mISpaceType);
                        contentpacel.setContentId(adinfo.mcontentId);
                        contentpacel.setPicPath(adinfo.mPicUrl_V);
                        contentpacel.setJumpUrl(adinfo.mJumpUrl);
                        contentpacel.setSpaceId(adinfo.mSpaceid);
                        contentpacel.setSExtend(adinfo.mSExtend);
                        contentpacel.setIFrame(adinfo.mIFrame);
                        contentpacel.setIPlan(adinfo.mIPlan);
                        contentpacel.setPayType(adinfo.mPayType);
                        contentpacel.setShowType(adinfo.mShowType);
                        contentpacel.setProviderId(adinfo.mProviderId);
                        contentpacel.setCustomerId(adinfo.mCustomerId);
                        contentpacel.setAppId(adinfo.mAppId);
                        contentpacel.setTitle(adinfo.mTitle);
                        contentpacel.setSchedualId(adinfo.miScheduleId);
                    } else {
                        Logger.e("StopView pic url is null");
                    }

                }

                // Only entries that got a picture for this orientation are kept.
                if (!CommonUtil.ckIsEmpty(contentpacel.getPicPath())) {
                    adParcelables.add(contentpacel);
                }
            }

        } else {
            Logger.d("StopView ADInfoList is empty");
        }

        // Unlike show, this runs on broadcast reloads too, so a refresh that yields no items
        // closes the ad dialog.
        if (adParcelables.isEmpty()) {
            ADManager.getInstance().closeADDialog();
        }

    }

    /**
     * 绑定回调监听
     */
    public void setStopObserver(StopObserver adObserver) {
        mObserver = adObserver;
    }

    /**
     * 获取广告源数据并显示广告，无广告时返回false
     */
    public boolean show() {
        // Closing first means a failed or empty reload leaves no dialog open when false is
        // returned.
        ADManager.getInstance().closeADDialog();
        getADdata();
        // Nothing is opened for an empty list, so the caller can react to false.
        if (adParcelables == null || adParcelables.size() == 0) {
            return false;
        } else {
            // The loop time passed here is the one set by the reload just above, or the earlier
            // value if the position was not found.
            ADManager.getInstance().openAdDialog(ADType.Exit_InsertAD, adParcelables, getLoopTime(), mObserver);
            return true;
        }

    }

    /**
     * 销毁广告组件
     */
    public static void Destroy() {
        // Static, so it acts on the receiver of the latest instance; it unregisters only if some
        // StopView was built and closes the dialog in every case.
        if (StopView.is_init) {
            StopView.unRegisterReceiver();
        }
        ADManager.getInstance().closeADDialog();
    }

    /**
     * As a non-static inner class, each receiver belongs to the StopView that created it, so a
     * broadcast refreshes only that instance's items and does not reopen the dialog.
     */
    public class BroadCastStopViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StopView.is_init) {
                getADdata();// 接到广播后刷新广告数据
            }

        }

    }

}
