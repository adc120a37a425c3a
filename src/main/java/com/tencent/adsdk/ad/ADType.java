/*
 * Integer ad space type codes; they equal the string POS_*_ID constants in ADPosInfo.
 */
package com.tencent.adsdk.ad;

/**
 * 广告类型常量
 */
public class ADType {
	public final static int BannerAD = 1;
	public final static int Pause_InsertAD = 2;
	public final static int Exit_InsertAD = 3;
    public final static int HomePageAD=4;
	public final static int Wall_InsertAD = 5;
	public final static int SCORE_VIEW_AD = 6;
}
