package com.tencent.msdk.tools;

public class HexUtil {

	/**
	 * Two upper-case hex digits per byte.
	 */
	public static String bytes2HexStr(byte[] bytes) {
		return com.tencent.adsdk.tool.HexUtil.bytes2HexStr(bytes);
	}
}
