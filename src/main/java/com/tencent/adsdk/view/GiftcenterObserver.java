package com.tencent.adsdk.view;

/**
 * 礼包中心监听器
 *
 */
public abstract class GiftcenterObserver extends ADObserver{
	
	/**
	 * 关闭广告
	 */
	public abstract void ADCloseCallback();
	
}
