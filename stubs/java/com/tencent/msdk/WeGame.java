/*
 * Stand-in for the host login SDK's WeGame singleton, which the game's login SDK supplies at run
 * time. It holds only what Mcross reads: the app ids per platform, the platform numbers and the
 * optional extra ad info. The game (or a test) sets the fields.
 */
package com.tencent.msdk;

import com.tencent.msdk.api.ADExtInfoRet;
import com.tencent.msdk.consts.EPlatform;

public class WeGame {
	public static final int QQPLATID = EPlatform.ePlatform_QQ.val();
	public static final int WXPLATID = EPlatform.ePlatform_Weixin.val();

	private static final WeGame instance = new WeGame();

	public String qq_appid = "";
	public String wx_appid = "";
	public ADExtInfoRet adExtInfoRet = null;

	public static WeGame getInstance() {
		return instance;
	}
}
