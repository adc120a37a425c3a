/*
 * Fetches ad configuration from the ad server and stores it locally. getADReq builds a protobuf
 * AdReq through getReqPacket and posts it asynchronously with this object as listener, so the
 * reply arrives in onSuccess or onFailure. onSuccess parses the bytes into AdInfo and hands it to
 * processMsgRsp. On a good reply, processMsgRsp rebuilds both ad tables, keeps only the pictures
 * still referenced, broadcasts the update and saves the server's last-update time. The next
 * getReqPacket reads that saved time back and puts it into the request signature, so the two calls
 * share it through preferences.
 */
package com.tencent.adsdk.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADContentInfo;
import com.tencent.adsdk.ad.ADPic;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADPreferenceManager;
import com.tencent.adsdk.db.ADDBModel;
import com.tencent.adsdk.db.ADPosDBModel;
import com.tencent.adsdk.timer.TaskManager;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.tool.NetWorkType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import tencent.ieg.mcross.MD5Util;
import tencent.ieg.mcross.McrossReport.AdInfo;
import tencent.ieg.mcross.McrossReport.AdReq;
import tencent.ieg.mcross.McrossReport.AdSpace;

/**
 * 广告请求处理类
 * 主要职责有：
 * 1 、发送广告位请求
 * 2 、处理广告位请求回应消息
 */
public class ADReqManage implements IHttpRequestListener{

	private static final String TAG = "ADReqManage -- ";

	private static final int    API_VERSION = 4;

	private Context mContext;

    private static volatile ADReqManage instance = null;

    /**
     * Read on every getADReq call; TEST_ENV selects the test URL and any other value selects the
     * formal one.
     */
    public static int ENV = NetWorkType.FORMAL_ENV;

	/**
	 * 主线程Handler,收到消息1时在UI线程发送广告更新广播
	 */
	public Handler mainreqHandler =new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					ADReqManage.getInstance().sendBroadCast();
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});
	
	public static ADReqManage getInstance(){
        if(instance == null){
            synchronized (ADReqManage.class) {
                if(instance == null){
                    instance = new ADReqManage();
                }
            }
        }
        return instance;
	}

	private ADReqManage(){
		
	}
	
	/**
	 * Must be set before a reply arrives, since processMsgRsp passes mContext to
	 * ADPosInfo.newInstance.
	 */
	public void setContext(Context context){
		this.mContext = context;
	}

	/**
	 * 获取广告
	 */
	public void getADReq(ADRequestPara adRequest){

		AdReq reqPkt = getReqPacket(adRequest);
		String url;

		if(ENV == NetWorkType.TEST_ENV)
			url = BaseClient.CESHI_URL_DATA;
		else
			url = BaseClient.ZHENGSHI_URL_DATA;

		// A new HttpRequestManager is made for each request with this object as its listener, so
		// results come back through onSuccess and onFailure.
		HttpRequestManager httpManager = new HttpRequestManager(this);

		httpManager.postTextAsync(url, reqPkt, 3000);
	}

	private long ipToLong(String strIp) {
		long ipNumbers = 0L;
		int[] ip = new int[4];
		String[] parts = strIp.split("\\.");
		if (parts.length < 4) {
			return ipNumbers;
		}
		try {
			for (int i = 0; i < 4; i++) {
				ip[i] = Integer.parseInt(parts[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ipNumbers;
		}
		for (int i = 0; i < 4; i++) {
			ipNumbers += ((long) ip[i]) << (24 - i * 8);
		}
		return ipNumbers;
	}

	/**
	 * 构造广告获取请求之请求包
	 */
	public AdReq getReqPacket(ADRequestPara info){
		AdReq.Builder reqPkt = AdReq.newBuilder();
		// A null argument yields an AdReq with no fields set rather than an exception.
		if (info == null) {
			return reqPkt.build();
		} else {
			// mAppId here and mApn below must be decimal number strings, or Long.parseLong throws
			// NumberFormatException out of this method.
			reqPkt.setUintAssistantid(Long.parseLong(info.mAppId));//应用ID
			reqPkt.setStrSmid(ByteString.copyFromUtf8(info.mXGId));//信鸽id
			reqPkt.setUintOs(info.mOs);//操作系统
			reqPkt.setStrSosversion(ByteString.copyFromUtf8(info.mOsVersion));//系统版本
			reqPkt.setStrStrademark(ByteString.copyFromUtf8(info.mTradeMark));//手机型号
			reqPkt.setStrSresolution(ByteString.copyFromUtf8(info.mResolution));//像素
			reqPkt.setUintSapn(Long.parseLong(info.mApn));//网络类型
			reqPkt.setUintScversion(ADManager.sADVersion);//客户端版本
			reqPkt.setUintSscreendir(info.mScreenDir);
			reqPkt.setUintSscreendpi(info.mScreenDpi);//屏幕密度

			if(info.mClientIP == null || info.mClientIP.equals("null")){
				reqPkt.setUintSclientip(ipToLong("127.0.0.1"));
			}
			else{
				reqPkt.setUintSclientip(ipToLong(info.mClientIP));
			}

			long lastUpdateTime = ADPreferenceManager.getLastUpdateTime(ADManager.getInstance().getContext());

			Logger.e(TAG + "lastUpdateTime:" + lastUpdateTime);

			reqPkt.setUintSlastupdtime(lastUpdateTime);
			reqPkt.setUintIapiversion(API_VERSION);

			// The signature is MD5Util.MD5 over the app key followed by the decimal last-update
			// time, e.g. key "k" and time 0 hash "k0"; it uses the same value sent above, so both
			// come from a single read.
			reqPkt.setStrSig(ByteString.copyFromUtf8(MD5Util.MD5(info.mAppKey + lastUpdateTime)));
			reqPkt.setStrOpenid(ByteString.copyFromUtf8(info.mOpenid));
			reqPkt.setStrAcctype(ByteString.copyFromUtf8(info.mAccType));

			return reqPkt.build();
		}
	}

	/**
	 * 拉取广告回调
	 */
	public void processMsgRsp(AdInfo result){
		if(result == null){
			Logger.d(TAG+"processMsgRsp:result is null!");
			return;
		}
		Logger.e(TAG+"processMsgRsp:Success");

		long ret = result.getIntIret();


		// Only a zero return code with at least one ad position replaces the stored data; every
		// other reply goes to the else branch, which empties both ad tables.
		if (ret == 0
				&& result.getMsgPoslistCount() > 0) {
			// The cast to int keeps only the low 32 bits of the server's assistant id.
			int appid = (int) result.getUintAssistantid();


			long loopTime = result.getUintIlooptime();
			long lastUpdateTimestamp = result.getUintSlastupdtime();
			long intervalTime = result.getUintIinterval();

			String url = result.getStrUrl().toStringUtf8();
			Logger.e(TAG+"processMsgRsp:IntegrateURL url is "+url);

			ADManager.getInstance().setIntegrateUrl(url);

			TaskManager.getInstance().updatePeriod(intervalTime);

			List<AdSpace> adSpaces = result.getMsgPoslistList();

			if (adSpaces.size() != 0) {
				ADPosDBModel tmpADPosDbModel = new ADPosDBModel();
				ADDBModel	tmpADDBModel = new ADDBModel();

				// Both tables are cleared before the loop, so afterwards the stored ads are
				// exactly those in this reply.
				tmpADPosDbModel.deleteADALL();
				tmpADDBModel.deleteADALL();


				ArrayList<String> needLoadPicList = new ArrayList<String>();

				for(AdSpace adSpace : adSpaces){

					ADPosInfo adPosInfo = ADPosInfo.newInstance(adSpace, appid, loopTime, url, ADManager.getInstance().getUserId(), mContext);

					Logger.d(TAG + "processMsgRsp:process body:" + adPosInfo.toString());

					ArrayList<ADContentInfo> tempADInfoList = adPosInfo.mADList;

					for (int i = 0; i < tempADInfoList.size(); i++) {
						ADContentInfo tempADInfo = tempADInfoList.get(i);

						if (tempADInfo != null) {
							// needLoadPicList is passed to ADPic.savePics for this ad; the cleanup
							// below keeps only files whose absolute path is in that list.
							ADPic.savePics(tempADInfo, needLoadPicList);

							tmpADDBModel.save(tempADInfo);
						}else{
							Logger.d(TAG + "processMsgRsp:tempADInfo is null");
						}
					}

					if(adPosInfo!=null)
						tmpADPosDbModel.save(adPosInfo);
				}
				// Sent directly on the thread running this method, not through mainreqHandler.
				sendBroadCast();

				// 删除不再需要的广告图片(跳过下载中的_temp文件)
				File adPicFile = ADPic.getExternalMSDKDir();
				// Names ending in _temp are filtered out, so pictures still downloading survive
				// cleanup; listFiles returns null when the directory cannot be listed, hence the
				// null check below.
				File[] fileArray = adPicFile.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {

						return !filename.endsWith("_temp");
					}
				});
				int i = 0;
				if (fileArray != null) {
					for (; i < fileArray.length; i++) {
						File file = fileArray[i];
						if ((!needLoadPicList.contains(file
								.getAbsolutePath()))
								&& (file.exists() || file.isFile())) {
							file.delete();
						}
					}
				}
				// Saved only after all positions are stored and old files removed; if anything
				// above throws, the old time stays and is used for the next signature.
				ADPreferenceManager.saveLastUpdateTime(ADManager.getInstance().getContext(), lastUpdateTimestamp);
			}
		} else {
			ADPosDBModel tmpADPosDbModel = new ADPosDBModel();
			ADDBModel	tmpADDBModel = new ADDBModel();
			tmpADPosDbModel.deleteADALL();
			tmpADDBModel.deleteADALL();
		}
	}

	/**
	 * 发送广播,通知游戏开发者广告获取成功
	 */
	public void sendBroadCast(){
		ADManager.getInstance().getBroadcastManager().sendBroadcast(new Intent("com.adsdk.ADViewReceiver"));
	}

	@Override
	public void onSuccess(byte[] netContent,int statusCode,int what) {
		Logger.d(TAG + "onSuccess:"+statusCode);
		// An empty body is treated like a rejected reply and clears both ad tables.
		if (netContent == null) {
			Logger.d(TAG+"getAD onSuccess,but content is null!");
			ADPosDBModel tmpADPosDbModel = new ADPosDBModel();
			ADDBModel	tmpADDBModel = new ADDBModel();
			tmpADPosDbModel.deleteADALL();
			tmpADDBModel.deleteADALL();
		} else {
			try {
				AdInfo result = AdInfo
						.parseFrom(netContent);
				if (result != null) {
					Logger.d(TAG+"cloud msg-->"+(result.getStrSmsg().toStringUtf8()));
					Logger.d(TAG+"cloud ret-->"+(result.getIntIret()));
					processMsgRsp(result);
				}
			} catch (InvalidProtocolBufferException e) {
				// A body that does not parse leaves the stored ads untouched, unlike a null body.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String errorContent,int statusCode,int what) {
		// Failures are only logged; stored ads and the saved last-update time stay as they were.
		Logger.d(TAG + "onFailure:"+statusCode+";"+errorContent);
	}

}
