/*
 * Wraps a lazily created singleton around the ad manager. initial stores the activity as the
 * context and initializes the ad manager; it must run first, because each show method and
 * notifyADSDKLogin logs and returns while the context is null. These methods also return when
 * ConfigManager.needMCROSSAD says the ads are off. One view per ad type is kept in a field, so
 * hideAD and updateBannerAD act on the most recent instance. At login, notifyADSDKLogin builds a
 * parameter map from the login result, the extra info on WeGame and the manifest metadata, and
 * hands it to the ad manager.
 */
package com.tencent.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.NetWorkType;
import com.tencent.adsdk.view.BannerADView;
import com.tencent.adsdk.view.FullscreenView;
import com.tencent.adsdk.view.GiftCenterView;
import com.tencent.adsdk.view.GiftcenterObserver;
import com.tencent.adsdk.view.SpotObserver;
import com.tencent.adsdk.view.SpotView;
import com.tencent.adsdk.view.StopObserver;
import com.tencent.adsdk.view.StopView;
import com.tencent.msdk.api.ADExtInfoRet;
import com.tencent.msdk.api.ADRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.eADType;
import com.tencent.msdk.api.eAction;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tea.DesUtils;
import com.tencent.msdk.tea.TEACoding;
import com.tencent.msdk.tools.HexUtil;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.T;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Mcross {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile Mcross instance = null;
	private Context mContext = null;
	private BannerADView adViewBottom;
	private BannerADView adViewTop;
	private FullscreenView fullScreenView;
	private SpotView spotView;
	private StopView stopView;
	private GiftCenterView gcView;
	/**
	 * Copied from WeGame on each notifyADSDKLogin call, and may be null there.
	 */
	private ADExtInfoRet adExtInfoRet; 

	/**
	 * The outer check skips the lock once the instance exists. The inner check stops two racing
	 * threads from each creating one.
	 */
	public static Mcross getInstance() {
		if (instance == null) {
			synchronized (Mcross.class) {
				if (instance == null) {
					instance = new Mcross();
				}
			}
		}

		return instance;
	}

	/**
	 * appid、appkey：用于标识广告主
	 * mActivity:MSDK运行中的Activity
	 */
	public void initial(String appid, String appkey, Activity mActivity) {
		// A non-null mContext is the gate that the show methods and notifyADSDKLogin test; hideAD
		// and destory do not test it.
		mContext = mActivity;
		ADManager.getInstance().initial(appid, appkey, mActivity);
		Logger.d("Mcross Initial: appid:" + appid);
	}

	/**
	 * showAD接口是广告SDK展示广告的接口。
	 * 资源类广告：暂停浮窗，Banner，退出询问和礼包中心
	 * Type_FullScreen（全屏广告）需使用showFullScreenAD接口
	 */
	public void showAD(eADType eAdTypeScene) {
		if(mContext == null){
			Logger.d("Mcross Ad is not Initial!");
			return ;
		}
		if(!ConfigManager.needMCROSSAD(mContext)){
			Logger.d("Mcross Ad is closed!");
			return ;
		}
		Logger.d("Mcross showAD: eADType:" + eAdTypeScene);
		switch (eAdTypeScene) {
		// A full-screen ad needs a display time, so this case only logs.
		case Type_FullScreen:
			Logger.d("Please Use showFullScreenAD(long time) function instead!");
			break;
		case Type_Pause:
			// The previous pause view is hidden before the field is replaced, so hideAD always
			// reaches the newest one.
			if (spotView != null) {
				spotView.hide();
			}
			spotView = new SpotView(mContext);
			spotView.setSpotObserver(new SpotObserver() {
				@Override
				public void PauseADCloseCallback() {
					Logger.d("PauseADCloseCallback");
					ADRet ret = new ADRet("", eADType.Type_Pause, eAction.Event_Exit);
					// Closing the pause ad reports Type_Pause with Event_Exit to the game.
					WeGameNotifyGame.getInstance().OnADBackPressedNotify(ret);
				}
			});
			spotView.show();
			break;
		case Type_BannerBottom:
			// Banners are hidden and destroyed before being replaced; the pause and gift views are
			// only hidden.
			if (adViewBottom != null) {
				adViewBottom.hide();
				adViewBottom.onDestroy();
			}
			adViewBottom = new BannerADView(mContext, BannerADView.BannerBottom);
			adViewBottom.show();
			break;
		case Type_BannerTop:
			if (adViewTop != null) {
				adViewTop.hide();
				adViewTop.onDestroy();
			}
			adViewTop = new BannerADView(mContext, BannerADView.BannerTOP);
			adViewTop.show();
			break;
		case Type_Stop:
			// The field is overwritten without touching any earlier stop view. Exit reports
			// Type_Stop with Event_Exit, and cancel reports it with Event_Cancel.
			stopView = new StopView(mContext);
			stopView.setStopObserver(new StopObserver() {
				@Override
				public void ExitADCallback() {
					Logger.d("ExitADCallback");
					ADRet ret = new ADRet("", eADType.Type_Stop, eAction.Event_Exit);
					WeGameNotifyGame.getInstance().OnADBackPressedNotify(ret);
				}
				@Override
				public void ExitADCancelCallback() {
					Logger.d("ExitADCancelCallback");
					ADRet ret = new ADRet("", eADType.Type_Stop, eAction.Event_Cancel);
					WeGameNotifyGame.getInstance().OnADBackPressedNotify(ret);
				}
			});
			stopView.show();
			break;
		case Type_GiftCenter:
			if (gcView != null) {
				gcView.hide();
			}
			gcView = new GiftCenterView(mContext);
			gcView.setGiftcenterObserver(new GiftcenterObserver() {
				@Override
				public void ADCloseCallback() {
					Logger.d("ADCloseCallback");
					ADRet ret = new ADRet("", eADType.Type_GiftCenter, eAction.Event_Exit);
					WeGameNotifyGame.getInstance().OnADBackPressedNotify(ret);
				}
			});
			gcView.show();
			break;
		default:
		}
	}

	/**
	 * showFullScreenAD接口是广告SDK展示全屏广告的接口。
	 * 全屏广告需要传入广告展示的时间
	 */
	public void showFullScreenAD(long time) {
		// Same init and config guards as showAD. A view already on screen is hidden and then
		// replaced by one built with the given time.
		if(mContext == null) {
			Logger.d("Mcross Ad is not Initial!");
			return ;
		}
		if (!ConfigManager.needMCROSSAD(mContext)) {
			Logger.d("Mcross Ad is closed!");
			return ;
		}
		Logger.d("Mcross showAD: eADType:" + eADType.Type_FullScreen);
		if (fullScreenView != null) {
			fullScreenView.hide();
		}
		fullScreenView = new FullscreenView(mContext, time);
		fullScreenView.show();
	}

	/**
	 * hideAD隐藏指定类型的广告
	 */
	public void hideAD(eADType eAdTypeScene) {
		// There is no init or config guard here, and Type_Stop falls to the default case, which
		// does nothing.
		Logger.d("Mcross hideAD: eADType:" + eAdTypeScene);
		switch (eAdTypeScene) {
		case Type_Pause:
			if (spotView != null) {
				spotView.hide();
			} else {
				Logger.d("Mcross Type_Pause AD Is Not Show! No Need to Hide!");
			}
			break;
		case Type_FullScreen:
			if (fullScreenView != null) {
				fullScreenView.hide();
			} else {
				Logger.d("Mcross Type_FullScreen AD Is Not Show! No Need to Hide!");
			}
			break;
		case Type_BannerTop:
			if (adViewTop != null) {
				adViewTop.hide();
			} else {
				Logger.d("Mcross Type_BannerTop AD Is Not Show! No Need to Hide!");
			}
			break;
		case Type_BannerBottom:
			if (adViewBottom != null) {
				adViewBottom.hide();
			} else {
				Logger.d("Mcross Type_BannerBottom AD Is Not Show! No Need to Hide!");
			}
			break;
		case Type_GiftCenter:
			if (gcView != null) {
				gcView.hide();
			} else {
				Logger.d("Mcross Type_GiftCenter AD Is Not Show! No Need to Hide!");
			}
			break;
		default:
		}
	}

	/**
	 * 释放广告组件资源的函数
	 */
	public void destory() {
		// Only the ad manager is released; the view fields and mContext keep their values.
		ADManager.getInstance().Destroy();
	}

	/**
	 * 此函数为通知广告SDK玩家登录成功的接口，
	 * 并设置广告SDK所需的参数。
	 */
	public void notifyADSDKLogin(LoginRet mLoginRet) {
		if(mContext == null){
			Logger.d("Mcross Ad is not Initial!");
			return ;
		}
		if (!ConfigManager.needMCROSSAD(mContext)) {
			Logger.d("Mcross Ad is closed!");
			return ;
		}

		String log = "notifyADSDKLogin: openid: " + mLoginRet.open_id;
		Logger.d("Mcross", log);

		String appId = "";
		String openId = "";
		String access_token = "";
		String acctype = "";
		String areaid = "";
		String platid = "";
		String partition = "";
		
		 
		// These extra-info values are defaults; for QQ and Weixin logins the switch below
		// overrides areaid.
		adExtInfoRet = WeGame.getInstance().adExtInfoRet;
		if(adExtInfoRet != null){
			areaid = adExtInfoRet.areaid;
			platid = adExtInfoRet.platid;
			partition = adExtInfoRet.partition;
		}

		HashMap<String, String> mKeyValues = new HashMap<String, String>();
		// QQ gives acctype "qq" and areaid "2". Weixin gives "wx" and "1". Any other platform
		// gives "ttpp" and keeps the extra-info areaid, which stays "" when adExtInfoRet is null.
		EPlatform eplatform = EPlatform.getEnum(mLoginRet.platform);
		switch (eplatform) {
		case ePlatform_QQ:
			acctype = "qq";
			areaid = "2";
			break;
		case ePlatform_Weixin:
			acctype = "wx";
			areaid = "1";
			break; 
		default:
			acctype = "ttpp";
			break;
		}
		String paramsStr = "";
		String msdkEncodeParam = "";
		String sServiceType = "";
		// Only QQPLATID and WXPLATID fill appId, openId, access_token and paramsStr. Other
		// platforms leave them "", so the map is never sent. For QQ the string is
		// "acctype=qq&appid=…&openid=…&access_token=…&platid=1"; Weixin uses "acctype=weixin" in
		// the string but "wx" in the map.
		if (mLoginRet.platform == WeGame.QQPLATID) {
			appId = WeGame.getInstance().qq_appid;
			openId = mLoginRet.open_id;
			access_token = mLoginRet.getTokenByType(1);
			paramsStr += ("acctype=qq");
			paramsStr += ("&appid=" + appId);
			paramsStr += ("&openid=" + openId);
			paramsStr += ("&access_token=" + access_token);
			paramsStr += ("&platid=1");

		} else if (mLoginRet.platform == WeGame.WXPLATID) {
			appId = WeGame.getInstance().wx_appid;
			openId = mLoginRet.open_id;
			access_token = mLoginRet.getTokenByType(3);
			paramsStr += ("acctype=weixin");
			paramsStr += ("&appid=" + appId);
			paramsStr += ("&openid=" + openId);
			paramsStr += ("&access_token=" + access_token);
			paramsStr += ("&platid=1");
		}

		// The query string's ISO-8859-1 bytes are encoded with TEACoding and turned into a hex
		// string. If that charset throws, msdkEncodeParam stays "" and the map is still sent.
		TEACoding teaCoding = new TEACoding(DesUtils.REQUEST_KEY);
		try {
			byte[] paramsContent = paramsStr.getBytes("ISO-8859-1");
			byte[] encry = teaCoding.encode(paramsContent);
			String hexEncry = HexUtil.bytes2HexStr(encry);
			Logger.d("hexEncry: " + hexEncry);
			msdkEncodeParam = hexEncry;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try
		{
			// SERVICE_TYPE comes from the application's manifest meta-data. When the meta-data is
			// absent, sServiceType stays "".
			ApplicationInfo appInfo = mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				sServiceType = appInfo.metaData.getString("SERVICE_TYPE");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// The map goes to the ad manager only when appId, openId, access_token, acctype, areaid
		// and sServiceType all pass the emptiness check. platid is not part of the check.
		if (!T.ckIsEmpty(appId) && !T.ckIsEmpty(openId) && !T.ckIsEmpty(access_token)
				&& !T.ckIsEmpty(acctype) && !T.ckIsEmpty(areaid) && !T.ckIsEmpty(sServiceType)) {
			mKeyValues.put("appid", appId);
			mKeyValues.put("openid", openId);
			mKeyValues.put("access_token", access_token);
			mKeyValues.put("acctype", acctype);
			mKeyValues.put("areaid", areaid);
			mKeyValues.put("platid",platid);
			// partition is added only when it is not the empty string.
			if( !"".equals(partition) ){
				mKeyValues.put("partition", partition);
			}
			mKeyValues.put("sServiceType", sServiceType);
			mKeyValues.put("msdkEncodeParam", msdkEncodeParam);

			Logger.d("Mcross notifyADSDKLogin: " + "sServiceType-"
					+ sServiceType + " areaid-" + areaid +" platid-"+ platid);
			// Anything thrown by setParameters is caught and printed, so the login call returns
			// normally.
			try {
				ADManager.getInstance().setParameters(mKeyValues);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		} else {
			// The log masks the access token as "***" and prints every other value as is.
			Logger.w("Mcross parameters error: appid-" + appId + " openid-"
					+ openId + " accesstoken-" + (T.ckIsEmpty(access_token) ? "empty" : "***") + " acctype-"
					+ acctype + " areaid-" + areaid + " sServiceType-" + sServiceType);
		}
	}

	/**
	 * 设置广告的请求环境为测试环境
	 * 测试通过后调用 setFormalEnv函数设置为正式环境
	 */
	public void setTestEnv() {
		ADManager.getInstance().setEnvironment(NetWorkType.TEST_ENV);
	}

	/**
	 * 设置广告的请求环境为正式环境
	 */
	public void setFormalEnv() {
		ADManager.getInstance().setEnvironment(NetWorkType.FORMAL_ENV);
	}
	
	/**
	 * 刷新已显示的Banner广告
	 */
	public void updateBannerAD(){
		// Only banners created earlier by showAD are refreshed; a null field is skipped.
		if(adViewBottom != null)
			adViewBottom.updateBannerADView();
		if(adViewTop != null)
			adViewTop.updateBannerADView();
	}
}
