/*
 * Shows the app-wall ad. show closes any open ad dialog, reloads the Wall_InsertAD ad position
 * from ADManager and turns its entries into ADParcelable items for the current orientation. It
 * then opens the dialog with those items, a loop time of 0 and the wall observer. A static
 * broadcast receiver registered at construction reruns the same reload on the
 * com.adsdk.ADViewReceiver action. The static Destroy unregisters that receiver and closes the
 * dialog. Unlike the pause and exit views, no loop time is read from the position.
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
import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.ad.ADParcelable;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADType;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;

import java.util.ArrayList;

/**
 * 应用墙
 * 
 */
public class WallView {

	/**
	 * Each construction unregisters the previous receiver and replaces it, so Destroy unregisters
	 * the one created by the latest WallView.
	 */
	private static BroadCastWallViewReceiver wallViewReceiver;
	/**
	 * Becomes true once any WallView is built; Destroy and the receiver check it, and nothing in
	 * this class sets it back to false.
	 */
	private static boolean is_init=false;
	private static boolean is_setObserver=false;
	private ArrayList<ADContentInfo> ADInfoList;
	private ArrayList<ADItem> ADItemList;
	/**
	 * Stays null until setWallObserver is called, and show passes it to openAdDialog as it is.
	 */
	private WallObserver mObserver;
	/**
	 * Compared with ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT to choose a picture URL; any
	 * other value copies no fields into the built items.
	 */
	private int screenDir = 0;
	
	/**
	 * Cleared and refilled in place on every reload, so the list object handed to openAdDialog is
	 * the one a later broadcast refills.
	 */
	private ArrayList<ADParcelable> adParcelables = new ArrayList<ADParcelable>();

	private Activity mActivity;
	/**
	 * The cast throws ClassCastException unless the Context is an Activity; initView runs before
	 * registration because a broadcast reload reads screenDir.
	 */
	public WallView(Context context) {
		this.mActivity = (Activity) context;
		initView();
		initBroadCastReceiver();
		is_init = true;
	}
	
	private void initView(){
		ADInfoList = new ArrayList<ADContentInfo>();
		// Orientation is read only once, so a later rotation does not change which picture URL
		// fillItemList picks.
		screenDir = this.mActivity.getResources().getConfiguration().orientation;
	}
	
	private static void RegisterBroadCastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.adsdk.ADViewReceiver");
        //注册广播        
        ADManager.getInstance().getBroadcastManager().registerReceiver(wallViewReceiver, myIntentFilter);
	}
	private static void unRegisterReceiver(){
	        ADManager.getInstance().getBroadcastManager().unregisterReceiver(wallViewReceiver);
 	}

	/**
	 * Unregistering before the static field is overwritten keeps an earlier instance's receiver
	 * from staying registered and refreshing that older instance.
	 */
	private void initBroadCastReceiver() {
		if (wallViewReceiver != null) {
			unRegisterReceiver();
		}
		wallViewReceiver = new BroadCastWallViewReceiver();
		WallView.RegisterBroadCastReceiver();
	}
	
	
	/**
	 * When the position lookup returns null, the previous items are left unchanged; no loop time
	 * is read from the position here.
	 */
	private void getADdata(){
		try{
			ADPosInfo posinfo = ADManager.getInstance().getADPosInfoListFromDBByTpe(ADType.Wall_InsertAD); //应用墙广告位类型
			if(posinfo != null){

				ADInfoList = posinfo.mADList;
				Logger.d("WallView cloud.wall wallViewGetADdata");
				fillItemList(ADInfoList);
			}
		}catch(Exception e){
			// A null ad list makes fillItemList throw after it has already cleared adParcelables,
			// so show then passes an empty list.
			e.printStackTrace();
		}
	}
	public void setWallObserver(WallObserver adObserver){
		this.mObserver = adObserver;
		is_setObserver = true;
	}
	
	/**
	 * Example: with four landscape entries where one has a null mPicUrl_H, three items are built
	 * with their horizontal pictures. An empty input leaves the list empty and only logs.
	 */
	private void fillItemList(ArrayList<ADContentInfo> inADInfoList){
		adParcelables.clear();
			if(! inADInfoList.isEmpty()){
					for(ADContentInfo adinfo :inADInfoList)
					{
						ADParcelable contentpacel= new ADParcelable();
						if(screenDir == Configuration.ORIENTATION_LANDSCAPE){
							if(adinfo.mPicUrl_H != null){

							contentpacel.setiSpaceType(adinfo.mISpaceType) ;
							contentpacel.setContentId(adinfo.mcontentId) ;
							contentpacel.setPicPath(adinfo.mPicUrl_H) ;
							contentpacel.setJumpUrl(adinfo.mJumpUrl) ;
							contentpacel.setSpaceId(adinfo.mSpaceid) ;
							contentpacel.setSExtend(adinfo.mSExtend) ;
							contentpacel.setIFrame(adinfo.mIFrame) ;
							contentpacel.setIPlan(adinfo.mIPlan) ;
							contentpacel.setPayType(adinfo.mPayType) ;
							contentpacel.setShowType(adinfo.mShowType) ;
							contentpacel.setProviderId(adinfo.mProviderId) ;
							contentpacel.setCustomerId(adinfo.mCustomerId) ;
							contentpacel.setAppId(adinfo.mAppId) ;
							contentpacel.setTitle(adinfo.mTitle) ;
							contentpacel.setSchedualId(adinfo.miScheduleId) ;
							
							}else{
								Logger.e("WallView pic url is null");
							}
							
						}else if(screenDir == Configuration.ORIENTATION_PORTRAIT){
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
							}else{
								Logger.e("WallView pic url is null");
							}
							
						}
						// Only entries that got a picture for this orientation are kept.
						if (!CommonUtil.ckIsEmpty(contentpacel.getPicPath())) {
							adParcelables.add(contentpacel);
						}
					}
					
			}else{
				
				Logger.d("WallView ADInfoList is empty");
			}
				
				if(adParcelables.isEmpty()){
					Logger.d("WallView spotblankADItem");
				}
		
	}

	private ADParcelable blankADParcelable(){
		
		ADParcelable contentpacel = new ADParcelable();
		contentpacel.setiSpaceType(ADType.Wall_InsertAD) ;
		contentpacel.setContentId(0) ;
		contentpacel.setPicPath("blank.jpg") ;
		contentpacel.setJumpUrl("http://dl.example/app/wall_default.apk") ;
		contentpacel.setSpaceId(0) ;
		contentpacel.setSExtend("默认装配") ;
		contentpacel.setIFrame(0) ;
		contentpacel.setIPlan(0) ;
		contentpacel.setPayType(0) ;
		contentpacel.setShowType(0) ;
		contentpacel.setProviderId(0) ;
		contentpacel.setCustomerId(0) ;
		// Integer.parseInt throws NumberFormatException when the manager's appid is not a decimal
		// integer.
		contentpacel.setAppId(Integer.parseInt(ADManager.getInstance().appid)) ;
		contentpacel.setTitle("应用宝") ;
		contentpacel.setSchedualId(0) ;
		
		return contentpacel;
		
		
	}
    /**
     * Static, so it acts on the receiver of the latest instance; it unregisters only if some
     * WallView was built and closes the dialog in every case.
     */
    public static void Destroy(){
    	if(is_init){
    		WallView.unRegisterReceiver();
    	}
    	ADManager.getInstance().closeADDialog();
    }
    public void hide(){

		ADManager.getInstance().closeADDialog();
    }
	/**
	 * The dialog is closed before the reload and then opened with whatever the reload left, which
	 * may be empty or, when the position was not found, the items from the previous load.
	 */
	public void show() {

		ADManager.getInstance().closeADDialog();
		getADdata();
		ADManager.getInstance().openAdDialog(ADType.Wall_InsertAD, adParcelables, 0, mObserver);
	}
    
    /**
     * As a non-static inner class, each receiver belongs to the WallView that created it, so a
     * broadcast refreshes only that instance's items and does not reopen the dialog.
     */
    public class BroadCastWallViewReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(WallView.is_init){
            	
            	getADdata();//接到广播后刷新广告数据
            }
           
        }
         
    }
}
