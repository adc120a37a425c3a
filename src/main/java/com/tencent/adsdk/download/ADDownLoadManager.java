/*
 * Starts APK downloads for ads. init stores a context, creates the NetManager and starts
 * MDownloadManager. downLoadAD drops items with an empty or "-" jump URL, and refuses when
 * external storage is not mounted, before handing the item to openDownloadDialog. That method
 * picks a path by the current network type: on Wi-Fi it enqueues at once, on 2G or 3G it asks the
 * user first, and with no network it only shows a toast. The single instance holds the context and
 * the NetManager, so init must run before any download request.
 */
package com.tencent.adsdk.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlevia.component.download.MDownloadManager;
import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.tool.NetManager;

/**
 * 操作下载API类
 * 通过此类可实现下载APK功能,也可根据需要实现自己的下载功能
 */
public class ADDownLoadManager {
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile ADDownLoadManager instance = null;
	private NetManager mNetManager;
	private Context context;

	/**
	 * 获取操作下载API实例
	 */
	public static ADDownLoadManager getInstance(){
		if(instance == null){
			synchronized (ADDownLoadManager.class) {
				// Checked again inside the lock because another thread may have created the
				// instance while this one waited.
				if(instance == null){
					instance = new ADDownLoadManager();
				}
			}
		}
		return instance;
	}

	private ADDownLoadManager(){

	}

	/**
	 * 初始化下载模块
	 */
	public void init(Context context){
		this.context = context;
		mNetManager = new NetManager(this.context);
		MDownloadManager.startApp(this.context);
	}

	/**
	 * 下载广告,SD卡不存在时提示无法下载
	 */
	public void downLoadAD(ADItem aditem){
		// Items with no jump URL, or a jump URL of "-", are dropped silently with no toast.
		if(TextUtils.isEmpty(aditem.jumpUrl)||aditem.jumpUrl.equals("-"))
			return;
		if(!ExistSDCard()){
			// This toast uses ADManager's context, not the one stored by init.
			Toast.makeText(ADManager.getInstance().getContext(), "SD卡不存在，无法下载", Toast.LENGTH_SHORT).show();
		}else{
			openDownloadDialog(aditem);
		}
	}

	/**
	 * 开启下载
	 */
	public void openDownloadDialog(final ADItem aditem){
		if(aditem == null)return;
		// mNetManager stays null until init runs, and then no branch matches and the call does
		// nothing; network states other than Wi-Fi, 2G, 3G or none also fall through with no
		// action.
		if(mNetManager!=null&&mNetManager.getCurrentNetState()==NetManager.NET_TYPE_WIFI){
			// Enqueued without asking the user; the fifth argument is 2 here but 1 in the
			// mobile-data branch below.
			MDownloadManager.enqueue(context, aditem.jumpUrl, "apk", aditem.title, 2, aditem.iSpaceId, aditem.contentId,
					aditem.iPayType, aditem.iProviderId, aditem.iCustomerId, aditem.iAppId, aditem.iSchedualId, aditem.iFrame,
					ADManager.getInstance().appid,ADManager.getInstance().appkey,""+ADManager.sADVersion,ADManager.getInstance().getUserId());
		}
		else if(mNetManager!=null&&(mNetManager.getCurrentNetState()==NetManager.NET_TYPE_2G||mNetManager.getCurrentNetState()==NetManager.NET_TYPE_3G)){
			// The dialog is built on the context given to init, and the download is enqueued only
			// when the user presses the confirm button; cancel just closes it.
			AlertDialog.Builder b = new AlertDialog.Builder(context);

			b.setTitle("提示");
			b.setMessage("您现在处于非wifi网络下，是否使用移动流量下载？");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();

					MDownloadManager.enqueue(context, aditem.jumpUrl, "apk", aditem.title, 1, aditem.iSpaceId, aditem.contentId,
							aditem.iPayType, aditem.iProviderId, aditem.iCustomerId, aditem.iAppId, aditem.iSchedualId, aditem.iFrame,
							ADManager.getInstance().appid,ADManager.getInstance().appkey,ADManager.sADVersion+"" ,ADManager.getInstance().getUserId());
				}
			});


			b.setNegativeButton("取消", null);
			b.create().show();
		}
		else if(mNetManager!=null&&mNetManager.getCurrentNetState()==NetManager.NET_TYPE_NON)
		{
			Toast.makeText(context, "无网络", Toast.LENGTH_SHORT).show();
		}



	}

	private boolean ExistSDCard(){
		String sdStatus = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as no storage.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
	}

	public void onDestroy(){

	}

}
