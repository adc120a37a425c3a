/*
 * Turns score-view ad records from the ADManager database into ADParcelable objects for the
 * current orientation and passes them to the ADManager ad dialog, together with the loop time and
 * an optional observer. show closes any open dialog, reloads the records and opens the dialog;
 * hide and Destroy only close it. One static receiver, replaced by each new instance, reloads the
 * list on the refresh broadcast. The receiver flag is static and shared.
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
import com.tencent.adsdk.tool.Logger;

import java.util.ArrayList;

public class GiftCenterView {
	
	private Activity mActivity;
	/**
	 * Static and shared by all instances; set by any constructor and never cleared here.
	 */
	private static boolean is_init=false;
	private ArrayList<ADContentInfo> ADInfoList;
	private int screenDir = 0;
	private  int loopTime = 0;
	private GiftcenterObserver mObserver = null;
	/**
	 * Static, and each new instance unregisters and replaces it, so Destroy unregisters the receiver
	 * stored last.
	 */
	private static BroadCastGiftCenterViewReceiver giftCenterViewReceiver;
	/**
	 * Reused list: fillItemList clears and refills it, and the same object goes to openAdDialog.
	 */
	private ArrayList<ADParcelable> adParcelables = new ArrayList<ADParcelable>();
	
	/**
	 * 构造函数
	 */
	public GiftCenterView(Context context) {
		// The context must be an Activity or this cast throws ClassCastException.
		this.mActivity = (Activity) context;
		initView();
		initBroadCastReceiver();
		is_init = true;
	}
	
	private void initView() {
		ADInfoList = new ArrayList<ADContentInfo>();
		screenDir = this.mActivity.getResources().getConfiguration().orientation;
	}
	
	private static void RegisterBroadCastReceiver() {
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.adsdk.ADViewReceiver");
		ADManager.getInstance().getBroadcastManager().registerReceiver(giftCenterViewReceiver, filter1);
	}
	
	private static void unRegisterReceiver(){
		ADManager.getInstance().getBroadcastManager().unregisterReceiver(giftCenterViewReceiver);
	}
	
	private void initBroadCastReceiver() {
		// Unregisters the receiver from an earlier instance so only one is registered at a time.
		if (giftCenterViewReceiver != null) {
			unRegisterReceiver();
		}
		giftCenterViewReceiver = new BroadCastGiftCenterViewReceiver();
		RegisterBroadCastReceiver();
	}
	private void setLoopTime(int aLoopTime) {
		this.loopTime = aLoopTime;
	}
	public int getLoopTime() {
		return loopTime;
	}
	
	
	/**
	 * On a null record or any exception the parcel list keeps its previous contents.
	 */
	private void getADdata() {
		try {
			ADPosInfo postADInfo = ADManager.getInstance()
					.getADPosInfoListFromDBByTpe(ADType.SCORE_VIEW_AD);
			if (postADInfo != null) {
				// 获取轮播时间
				setLoopTime(postADInfo.mPLoopTime);
				ADInfoList = postADInfo.mADList;
				//组装对应的数据。
				fillItemList(ADInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setGiftcenterObserver( GiftcenterObserver adObserver) {
		this.mObserver = adObserver;
	}

	/**
	 * Adds one parcelable per record; a record whose picture path is null for the orientation is
	 * still added, with its fields left at ADParcelable defaults.
	 */
	private void fillItemList(ArrayList<ADContentInfo> ADInfoList) {
		adParcelables.clear();
		if (!ADInfoList.isEmpty()) {
			for (ADContentInfo adinfo : ADInfoList) {
				ADParcelable parcelable = new ADParcelable();
				if (screenDir == Configuration.ORIENTATION_LANDSCAPE) {
					// 横屏的情况下，选择横屏图片资源
					if (adinfo.mPicUrl_H != null) {
						parcelable.setiSpaceType(adinfo.mISpaceType);
						parcelable.setContentId(adinfo.mcontentId);
						parcelable.setPicPath(adinfo.mPicUrl_H);
						parcelable.setJumpUrl(adinfo.mJumpUrl);
						parcelable.setSpaceId(adinfo.mSpaceid);
						parcelable.setSExtend(adinfo.mSExtend);
						parcelable.setIFrame(adinfo.mIFrame);
						parcelable.setIPlan(adinfo.mIPlan);
						parcelable.setPayType(adinfo.mPayType);
						parcelable.setShowType(adinfo.mShowType);
			            parcelable.setProviderId(adinfo.mProviderId);
						parcelable.setCustomerId(adinfo.mCustomerId);
						parcelable.setAppId(adinfo.mAppId);
						parcelable.setTitle(adinfo.mTitle);
						parcelable.setSchedualId(adinfo.miScheduleId);
					}else {
						Logger.e("GiftCenterView pic url is null");
					}
				} else if (screenDir == Configuration.ORIENTATION_PORTRAIT) {
					if (adinfo.mPicUrl_V!= null) {
						parcelable.setiSpaceType(adinfo.mISpaceType);
						parcelable.setContentId(adinfo.mcontentId);
						parcelable.setPicPath(adinfo.mPicUrl_V);
						parcelable.setJumpUrl(adinfo.mJumpUrl);
						parcelable.setSpaceId(adinfo.mSpaceid);
						parcelable.setSExtend(adinfo.mSExtend);
						parcelable.setIFrame(adinfo.mIFrame);
						parcelable.setIPlan(adinfo.mIPlan);
						parcelable.setPayType(adinfo.mPayType);
						parcelable.setShowType(adinfo.mShowType);
			            parcelable.setProviderId(adinfo.mProviderId);
						parcelable.setCustomerId(adinfo.mCustomerId);
						parcelable.setAppId(adinfo.mAppId);
						parcelable.setTitle(adinfo.mTitle);
						parcelable.setSchedualId(adinfo.miScheduleId);
					}else {
						Logger.e("GiftCenterView pic url is null");
					}
				}
				adParcelables.add(parcelable);
			}

		} else {
			Logger.d("GiftCenterView ADInfoList is empty");
		}
		if (adParcelables.isEmpty()) {
			Logger.d("GiftCenterView spotblankADItem");
		}
	}

	/**
	 * Fallback parcelable with fixed values and the placeholder title; it also closes the dialog.
	 */
	private ADParcelable blankADParcelable(){
		// 返回一个默认的空白广告数据，用于取代相关的广告图片
		hide();
		ADParcelable tmpParcelable = new ADParcelable();
				tmpParcelable.setiSpaceType(ADType.Pause_InsertAD);
				tmpParcelable.setContentId(0);
				tmpParcelable.setPicPath("pause_blank.jpg");
				tmpParcelable.setJumpUrl("http://dl.example/game/sample_game.apk");
				tmpParcelable.setSpaceId(0);
				tmpParcelable.setSExtend("默认装配");
				tmpParcelable.setIFrame(0);
				tmpParcelable.setIPlan(0);
				tmpParcelable.setPayType(0);
				tmpParcelable.setShowType(0);
				tmpParcelable.setProviderId(0);
				tmpParcelable.setCustomerId(0);
				// Integer.parseInt throws NumberFormatException if the ADManager appid is not an
				// integer string.
				tmpParcelable.setAppId(Integer.parseInt(ADManager.getInstance().appid));
				tmpParcelable.setTitle("应用宝");
				tmpParcelable.setSchedualId(0);
		return tmpParcelable;
	}

	/**
	 * 注销广播并关闭广告对话框，应用退出时调用。
	 */
	public static void Destroy() {
		// Static, so it unregisters whichever receiver the last constructed instance stored, then
		// closes the dialog.
		if (is_init) {
			unRegisterReceiver();
		}
		ADManager.getInstance().closeADDialog();
	}

	// 隐藏
	public void hide() {
		ADManager.getInstance().closeADDialog();
	}
	
	//显示
	public void show() {
		// Each show closes the current dialog and reloads, so the new dialog reflects the latest
		// database contents.
		ADManager.getInstance().closeADDialog();
		getADdata();
		ADManager.getInstance().openAdDialog(ADType.SCORE_VIEW_AD,adParcelables,getLoopTime(),mObserver);
	}

	
	public class BroadCastGiftCenterViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only refreshes the parcel list; an open dialog is not reopened here.
			if (is_init) {
				getADdata();
			}
		}
	}
}
