package com.tencent.adsdk.view;

/**
 * 暂停广告监听器
 */
public abstract class SpotObserver extends ADObserver {

	/**
	 * The pause ad's close image was clicked.
	 */
	public abstract void PauseADCloseCallback();
}
