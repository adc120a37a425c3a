/*
 * Observer for the wall ad that adds a close callback.
 */
package com.tencent.adsdk.view;

public abstract class WallObserver extends ADObserver{
	/**
	 * 关闭回调动作接口
	 */
	abstract public void WallADCloseCallback();
}
