package com.tencent.adsdk.view;

/**
 * 退出广告监听器
 */
public abstract class StopObserver extends ADObserver {

	/**
	 * The player chose to exit.
	 */
	public abstract void ExitADCallback();

	/**
	 * The player chose to stay.
	 */
	public abstract void ExitADCancelCallback();
}
