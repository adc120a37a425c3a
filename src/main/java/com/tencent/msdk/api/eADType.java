package com.tencent.msdk.api;

/**
 * The kinds of ad the game can show.
 */
public enum eADType {
	Type_FullScreen, Type_Pause, Type_BannerTop, Type_BannerBottom, Type_Stop, Type_GiftCenter
}
