/*
 * Stand-in for the host login SDK's WeGameNotifyGame singleton, which hands the SDK's callbacks
 * on to the game. Here it only logs the ADRet it is given.
 */
package com.tencent.msdk;

import com.tencent.msdk.api.ADRet;
import com.tencent.msdk.tools.Logger;

public class WeGameNotifyGame {
	private static final WeGameNotifyGame instance = new WeGameNotifyGame();

	public static WeGameNotifyGame getInstance() {
		return instance;
	}

	public void OnADBackPressedNotify(ADRet ret) {
		Logger.d("WeGameNotifyGame", "OnADBackPressedNotify: " + ret);
	}
}
