/*
 * Launches the full-screen ADActivity, passing the interval as the "interval_time" extra, and
 * closes it with a finish broadcast through the ADManager broadcast manager. hide posts a message
 * to a handler on the main looper, so the broadcast is sent on the main thread whichever thread
 * calls hide.
 */
package com.tencent.adsdk.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADActivity;

public class FullscreenView {

	private Context mContext;
	private long mInterval;// 间隔时间
	private final int MSG_FINISH = 1;
	
	/**
	 * 构造函数
	 */
	public FullscreenView(Context context, long interval) {
		mContext = context;
		mInterval = interval;
	}

	/**
	 * 启动全屏广告页面ADActivity
	 */
	public void show() {
		Intent i = new Intent();
		i.setClass(mContext, ADActivity.class);
		i.putExtra("interval_time", mInterval);
		//从非Activity进行这种跳转时，一定要设置Intent.FLAG_ACTIVITY_NEW_TASK
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );//必须要新起一个Activity
		// Single-top reuses an ADActivity already at the top of the task instead of stacking
		// another copy.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//必须为singleTop模式
		mContext.startActivity(i);
	}

	/**
	 * 通过广播关闭ADActivity页面
	 */
	public void hide(){
		Message msg=new Message();
		msg.what=MSG_FINISH;
		mainHandler.sendMessage(msg);
	}
	
	Handler mainHandler=new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==MSG_FINISH){
				ADManager.getInstance().getBroadcastManager()
				.sendBroadcast(new Intent("com.adsdk.FinishADActivityReceiver"));
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});
	
}
