package com.tencent.msdk.api;

/**
 * What the SDK tells the game when the player closes an ad.
 */
public class ADRet {
	public String msg;
	public eADType adType;
	public eAction action;

	public ADRet(String msg, eADType adType, eAction action) {
		this.msg = msg;
		this.adType = adType;
		this.action = action;
	}

	@Override
	public String toString() {
		return "adType: " + adType + "; action: " + action + "; msg: " + msg;
	}
}
