package com.tencent.msdk.tools;

/**
 * The entry class's log; it writes through the SDK's log.
 */
public class Logger {

	public static void d(String msg) {
		com.tencent.adsdk.tool.Logger.d(msg);
	}

	public static void d(String tag, String msg) {
		com.tencent.adsdk.tool.Logger.d(tag, msg);
	}

	public static void w(String msg) {
		com.tencent.adsdk.tool.Logger.w(msg);
	}
}
