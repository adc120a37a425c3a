/*
 * Holds the formal and test ad-server endpoints; ADReqManage.ENV decides which one getADReq posts
 * to.
 */
package com.tencent.adsdk.request;

/**
 * 广告请求地址等常量
 */

public class BaseClient {

	public static final String ZHENGSHI_URL_DATA = "http://adserver.example/adCrossServer/BinAdInfo";
	public static final String CESHI_URL_DATA = "http://adserver.example/AdCrossServerTest/BinAdInfo";
	public static final String OPEN_ID_KEY = "open_id_key";
}
