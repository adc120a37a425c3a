/*
 * Process-wide singleton that holds the SDK's app credentials, user identity, host activity and
 * the ad dialogs it has opened. initial must run first: it stores the appid, appkey and activity,
 * resolves the user id from shared preferences, starts the download manager and selects the formal
 * request environment. setParameters then merges caller values into the user map and starts the
 * task timer. getADInfo builds a server request from the stored ad summaries and these fields,
 * while getADPosInfoListFromDBByTpe loads one position's locally available ads for openAdDialog to
 * show; Destroy tears down the views, image cache, downloads and timer.
 */
package com.tencent.adsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.adsdk.ad.ADContentInfo;
import com.tencent.adsdk.ad.ADParcelable;
import com.tencent.adsdk.ad.ADPic;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADType;
import com.tencent.adsdk.ad.ScoreADDialog;
import com.tencent.adsdk.ad.SpotADDialog;
import com.tencent.adsdk.ad.StopADDialog;
import com.tencent.adsdk.ad.WallADDialog;
import com.tencent.adsdk.db.ADDBModel;
import com.tencent.adsdk.db.ADPosDBModel;
import com.tencent.adsdk.download.ADDownLoadManager;
import com.tencent.adsdk.request.ADReqManage;
import com.tencent.adsdk.request.ADRequestPara;
import com.tencent.adsdk.timer.TaskManager;
import com.tencent.adsdk.tool.ConstansUtil;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.tool.NetWorkType;
import com.tencent.adsdk.tool.SharedPreferencesTool;
import com.tencent.adsdk.view.ADObserver;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.BannerADView;
import com.tencent.adsdk.view.GiftCenterView;
import com.tencent.adsdk.view.GiftcenterObserver;
import com.tencent.adsdk.view.SpotObserver;
import com.tencent.adsdk.view.SpotView;
import com.tencent.adsdk.view.StopObserver;
import com.tencent.adsdk.view.StopView;
import com.tencent.adsdk.view.WallObserver;
import com.tencent.adsdk.view.WallView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ADManager {
    public static int sADVersion = 4;
    /**
     * Static and created lazily by getBroadcastManager from the activity current at that first
     * call; later calls reuse it even if the activity changes.
     */
    public static LocalBroadcastManager lbm = null;
    private String mIntegrateUrl = "";
    public Activity mActivity;
    public Context mAppContext;
    public String appid, appkey;
    
    /**
     * Soft references let the runtime reclaim bitmaps under memory pressure, so a cache entry may
     * come back empty; created lazily by getImageCache and cleared in Destroy.
     */
    public Map<String,SoftReference<Bitmap>> imageCache = null;
    private String iUserId, accType;
    private HashMap<String, String> userMap;
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private volatile static ADManager instance;
    public int bannerPosition = 0;
    private SpotADDialog mPauseDialog = null;
    private StopADDialog mStopDialog = null;
    private BannerADView mBannerADView = null;
    private ScoreADDialog mScoreDialog = null;
    private WallADDialog mWallDialog ;
    /**
     * Kept apart from mActivity; it only fills mAppContext when initial has not already set it, so
     * it never replaces that context.
     */
    public void setADActivity(Activity act){
    	mADActivity = act;
    	if(mAppContext == null ){
    		mAppContext = act.getApplicationContext();
    	}
    }
    public Context getADActivity(){
    	return mADActivity;
    }
    private Activity mADActivity= null ;
    public String getUserId() {
        return iUserId;
    }

    public String getAccType() {
        return accType;
    }

    public int getBannerPosition(){
        return  bannerPosition;
    }

    public  void setBannerPosition(int position){
         bannerPosition = position;
    }
    
    public void setIntegrateUrl(String url){
    	mIntegrateUrl = url;
    }
    public String getIntegrateUrl(){
    	return mIntegrateUrl;
    }
    /**
     * Precondition: initial must have set mActivity, because the manager is built from that
     * activity's context.
     */
    public LocalBroadcastManager getBroadcastManager(){
    	if( lbm == null ){
    		lbm = LocalBroadcastManager.getInstance(getInstance().getActivity());
    	}
    	return lbm;
    }
    public Map<String,SoftReference<Bitmap>> getImageCache(){
        if(  imageCache == null){
        	imageCache = new HashMap<String,SoftReference<Bitmap>>();
        }
        return imageCache;
    }

    /**
     * User id precedence: an id already set by setParameters is persisted under "open_id_key";
     * otherwise the stored value is read, and both a missing and an empty stored value fall back
     * to "888888".
     */
    public void initial(String appid, String appkey, Activity mActivity) {
        this.appid = appid;
        this.appkey = appkey;
        this.mActivity = mActivity;
        mAppContext = mActivity.getApplicationContext();
        if (TextUtils.isEmpty(iUserId)) {
            String id = SharedPreferencesTool.getString(mActivity,
                    "open_id_key", "888888");
            if (TextUtils.isEmpty(id))
                iUserId = "888888";
            else
                iUserId = id;
        }
        else{
    		SharedPreferencesTool.putString(mActivity, "open_id_key", iUserId);
        }
        ADDownLoadManager.getInstance().init(mActivity);
        // Runs last, so any setEnvironment call made before initial is overwritten with
        // FORMAL_ENV.
        this.setEnvironment(NetWorkType.FORMAL_ENV);
    }

    /**
     * userMap becomes the caller's own map, so the puts below change the caller's map, and a null
     * map leaves userMap null. Needs mActivity from initial for preferences and the timer; any
     * exception, including a NullPointerException when initial has not run, is only printed.
     */
    public void setParameters(HashMap<String, String> map) {
        this.userMap = map;
        try {
            if (map != null) {
                if (map.containsKey("openid")) {
                    iUserId = map.get("openid");
                    if (TextUtils.isEmpty(iUserId)) {
                        // An empty openid in the map is replaced by the stored id or "888888",
                        // just as in initial.
                        String id = SharedPreferencesTool.getString(mActivity,
                                "open_id_key", "888888");
                        if (TextUtils.isEmpty(id))
                            iUserId = "888888";
                        else
                            iUserId = id;
                    }else{
                		SharedPreferencesTool.putString(mActivity, "open_id_key", iUserId);
                    }
                } else
                    userMap.put("openid", iUserId);

                // If the key is absent and mADActivity is null, the else branch runs with map.get
                // returning null; isEmpty(null) is true, so nothing is added.
                if (!map.containsKey("sServiceType") && mADActivity != null) {
                	String sServiceType = ConstansUtil.getStringContent(mADActivity, "SERVICE_TYPE");
                	if (!TextUtils.isEmpty(sServiceType))
                		userMap.put("sServiceType", sServiceType);
                } else {
                	String sServiceType = map.get("sServiceType");
                	if (!TextUtils.isEmpty(sServiceType))
                	    userMap.put("sServiceType", sServiceType);
    				}
                // accType keeps its previous value when the map has no "acctype" key.
                if (map.containsKey("acctype")) {
                    accType = map.get("acctype");
                }
            }
            // Every call re-initialises and starts the timer, not only the first.
            TaskManager.getInstance().initTimer(mActivity.getApplicationContext());
            TaskManager.getInstance().startTimer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public HashMap<String, String> getUserCookie() {
        return userMap;
    }
    
    public void showBannerAD(){
    	if( mBannerADView != null){
    		mBannerADView.show();
    	}
    }

    public void setEnvironment(int flag){
        ADReqManage.ENV = flag;
    }

    public void hideBannerAD(){
        if( mBannerADView != null){
            mBannerADView.hide();
        }
    }

    /**
     * Fast path skips the lock once the instance exists; the second null check inside the lock
     * stops two threads each creating one.
     */
    public static ADManager getInstance() {
        if (instance != null)
            return instance;
        synchronized (ADManager.class) {
            if (instance == null) {
                instance = new ADManager();
                return instance;
            }
        }
        return instance;
    }

    /**
     * Does not reset the singleton or the dialog fields, so later calls still reach the same
     * instance and its old dialogs.
     */
    public void Destroy(){
    	SpotView.Destroy();
    	StopView.Destroy();
    	WallView.Destroy();
    	GiftCenterView.Destroy();
        getImageCache().clear();
    	ADDownLoadManager.getInstance().onDestroy();
    	if( mBannerADView != null ){
    		mBannerADView.onDestroy();
        }
        TaskManager.getInstance().stopTimer();
    }

    public Activity getActivity(){
        return mActivity;
    }

    /**
     * A null or empty list shows nothing, but the style is looked up first. The observer is cast
     * to the type's own interface, for example SpotObserver for Pause_InsertAD, so a mismatched
     * observer throws ClassCastException; an unknown type shows nothing.
     */
    public  void openAdDialog(int type,ArrayList<ADParcelable> adParcelable,int count,ADObserver adObs){
        int STYLE = ADShowResID.getStyleDlgTheme(mActivity);
        if( adParcelable == null || adParcelable.size() == 0)
            return ;
        if( ADType.Pause_InsertAD == type   ){
            // Each open replaces the stored dialog of that kind, so closeADDialog can only reach
            // the most recent one.
            mPauseDialog = new SpotADDialog(mActivity, STYLE, adParcelable,count,(SpotObserver)adObs);
            mPauseDialog.show();
        }
        else if( ADType.Exit_InsertAD == type ){
            mStopDialog = new StopADDialog(mActivity, STYLE,adParcelable,count,(StopObserver)adObs);
            mStopDialog.show();
        }
        else if(ADType.Wall_InsertAD == type){
            mWallDialog = new WallADDialog(mActivity,STYLE,adParcelable,count,(WallObserver)adObs);
            mWallDialog.show();
        }
        else if(ADType.SCORE_VIEW_AD == type){
            mScoreDialog = new ScoreADDialog(mActivity,STYLE,adParcelable,count,(GiftcenterObserver)adObs);
            // The score dialog is shown through showScoreDialog rather than show.
            mScoreDialog.showScoreDialog();
        }
    }

    /**
     * Dismisses only dialogs that exist and are showing, so calling it with nothing open does
     * nothing.
     */
    public void closeADDialog(){
        if( mStopDialog != null && mStopDialog.isShowing()){
            mStopDialog.dismiss();
        }
        if( mPauseDialog != null && mPauseDialog.isShowing()){
            mPauseDialog.dismiss();
        }
        if( mWallDialog != null && mWallDialog.isShowing()){
            mWallDialog.dismiss();
        }
        if( mScoreDialog != null && mScoreDialog.isShowing()){
            mScoreDialog.dismiss();
        }
    }

	public void getADInfo(){
        Logger.d("ADManager getADInfo");
	    ADRequestPara tempADRequest = new ADRequestPara(mActivity); 	    
		ADDBModel tempADDBModel = new ADDBModel();
		ADPosDBModel tmpADPosDbModel = new ADPosDBModel();
		// When the stored position data belongs to another user, both the position and ad tables
		// are wiped before the summaries are read, so the request carries none of that user's
		// cached ads.
		if( !tmpADPosDbModel.isSameUser(iUserId))
		{
			tmpADPosDbModel.deleteADALL();
			tempADDBModel.deleteADALL();
		}
		tempADRequest.mAdInfoList = tempADDBModel.getBriefADInfo();
		tempADRequest.mAppId = appid;
		tempADRequest.mAppKey = appkey;
		tempADRequest.mAccType = accType;
		tempADRequest.mOpenid = iUserId;
		// The context is set on the request manager before the request is sent.
		ADReqManage.getInstance().setContext(mAppContext);
		ADReqManage.getInstance().getADReq(tempADRequest);
	}
	
	/**
	 * An unmapped type yields a null position id, which getPosInfoById turns into null. Each kept
	 * ad has its pictures saved, and the list is rebuilt without null entries; any exception
	 * returns null.
	 */
	public ADPosInfo getADPosInfoListFromDBByTpe(int iADType) {
		try {
			String tempADPosString = getPosIdByType(iADType);
			ADPosInfo tempADPosInfo = getPosInfoById(tempADPosString);
			if(tempADPosInfo!=null)
			{
				ArrayList<ADContentInfo> tempADArray = new ArrayList<ADContentInfo>();
				for(ADContentInfo tempADInfo:tempADPosInfo.mADList) {
					if(tempADInfo!=null) {							
						ADPic.savePics(tempADInfo);
						tempADArray.add(tempADInfo);
					}
				}
				tempADPosInfo.mADList = tempADArray;
			}
			return tempADPosInfo;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Types outside the six handled here give null.
	 */
	private String getPosIdByType(int iADType) {
		String tempADPosId = null;
		if (iADType == ADType.BannerAD)
			tempADPosId = ADPosInfo.POS_BANNER_ID;
		else if (iADType == ADType.Pause_InsertAD)
			tempADPosId = ADPosInfo.POS_PAUSE_ID;
		else if (iADType == ADType.Exit_InsertAD)
			tempADPosId = ADPosInfo.POS_STOP_ID;
		else if (iADType == ADType.HomePageAD)
			tempADPosId = ADPosInfo.POS_HOMEPAGE_ID;
		else if (iADType == ADType.Wall_InsertAD)
			tempADPosId = ADPosInfo.POS_WALL_ID;
		else if (iADType == ADType.SCORE_VIEW_AD)
			tempADPosId = ADPosInfo.POS_GIFT_ID;
		return tempADPosId;
	}
	
	public Context getContext(){
		return mActivity;
	}
	
	/**
	 * Pixel size of mActivity's default display; both getWidth and getHeight need initial to have
	 * set mActivity.
	 */
	public int getWidth(){
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	public int getHeight(){
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
	
    /**
     * Returns null only when the position lookup fails, such as for a null id; a position with no
     * stored row gives an empty ADPosInfo. An ad is kept if either its horizontal or vertical
     * picture is on disk, and then both URLs are swapped for local file paths.
     */
    public ADPosInfo getPosInfoById(String adPosition) {
    	ADPosDBModel tempADPosDbModel = new ADPosDBModel();
    	ADPosInfo tempAdPosInfo = tempADPosDbModel.getADPosInfoById(adPosition);
    	ADDBModel tempADDbModel = new ADDBModel();
    	if(tempAdPosInfo!=null) {
        	// Ads are fetched by the id list stored on the position and appended to its existing
        	// mADList.
        	ArrayList<ADContentInfo> ADListFromDB = tempADDbModel.getADInfoByADList(tempAdPosInfo.mADIds);
    		for (ADContentInfo tempADInfo :ADListFromDB ){
    			if (ADPic.checkPicExist(tempADInfo.mcontentId,tempADInfo.mPicUrl_H,tempADInfo.mHashValue_H)||ADPic.checkPicExist(tempADInfo.mcontentId,tempADInfo.mPicUrl_V,tempADInfo.mHashValue_V)){
    				tempADInfo.mPicUrl_H = ADPic.getLocalFilePathByIdURLHashValue(tempADInfo.mcontentId,tempADInfo.mPicUrl_H,tempADInfo.mHashValue_H);
    				tempADInfo.mPicUrl_V = ADPic.getLocalFilePathByIdURLHashValue(tempADInfo.mcontentId,tempADInfo.mPicUrl_V,tempADInfo.mHashValue_V);
    				tempAdPosInfo.mADList.add(tempADInfo);
    			} else {
    				//When ispace type equals to 6, add the adcontent to the list whether the pic has been checked exist in local or not.
    				String tempString = String.valueOf(tempADInfo.mISpaceType);
    				if(ADPosInfo.POS_GIFT_ID.equals(tempString)){
    					tempAdPosInfo.mADList.add(tempADInfo);
    				}
    			}
    		}
    	}
		return tempAdPosInfo;
    }
}
