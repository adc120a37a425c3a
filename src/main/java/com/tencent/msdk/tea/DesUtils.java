package com.tencent.msdk.tea;

public class DesUtils {

	/**
	 * The 16-byte TEA key of the login parameters sent with ad requests.
	 */
	public static final byte[] REQUEST_KEY = "adsdk#login#key!".getBytes();
}
