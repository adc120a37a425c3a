package com.tencent.msdk.config;

import android.content.Context;

import tencent.ieg.mcross.PropertyFileUtil;

public class ConfigManager {

	/**
	 * Whether the ads are switched on: "needMCROSSAD" in the SDK's properties file is "true".
	 */
	public static boolean needMCROSSAD(Context context) {
		return Boolean.parseBoolean(PropertyFileUtil.readProperties(context, "needMCROSSAD"));
	}
}
