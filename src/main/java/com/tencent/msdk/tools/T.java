package com.tencent.msdk.tools;

import com.tencent.adsdk.tool.CommonUtil;

public class T {

	/**
	 * True for null and for "".
	 */
	public static boolean ckIsEmpty(String str) {
		return CommonUtil.ckIsEmpty(str);
	}
}
