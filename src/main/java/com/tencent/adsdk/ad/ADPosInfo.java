/*
 * Describes one ad space: its type and id, its rotation interval, the ads it holds, and a
 * comma-joined list of their content ids. The two protobuf factories are the same except that one
 * also stores openId. Both build mADList through ADContentInfo.newInstances and multiply the loop
 * time by 1000. The JSON factories fill only type, id, loop time and ids, leaving mADList empty.
 */
package com.tencent.adsdk.ad;

import android.content.Context;

import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.SafeJSONObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tencent.ieg.mcross.McrossReport;

public class ADPosInfo {

	/**
	 * These string ids equal the integer codes in ADType.
	 */
	public static final String POS_BANNER_ID = "1"; // 广告位ID：1，表示广告条
	public static final String POS_PAUSE_ID = "2"; // 广告位ID：2，表示暂停页插屏
	public static final String POS_STOP_ID = "3"; // 广告位ID：3，表示退出插屏
	public static final String POS_HOMEPAGE_ID = "4";
	public static final String POS_WALL_ID = "5";
	public static final String POS_GIFT_ID = "6";

	public String mPosId = ""; // 广告位ID：1，表示广告条；2，表示暂停页插屏；3，表示退出插屏
	public String mSpaceId = "";
	public int mPLoopTime = 0;// 广告轮询时间(单位ms)
	public String mADIds = ""; // 广告列表内容的ID
	public String mIntegrateUrl = ""; // 聚合URL
	public ArrayList<ADContentInfo> mADList = new ArrayList<ADContentInfo>(); // 广告列表
	private String rawContent = ""; // 广告位的原始内容
	public String openId = "";

	public static ADPosInfo newInstance(McrossReport.AdSpace adSpace,
			int appid, long looptime, String integrateUrl, Context context) {
		ADPosInfo adPosInfo = new ADPosInfo();

		adPosInfo.mADList = ADContentInfo.newInstances(adSpace, appid, context);
		adPosInfo.mPosId = String.valueOf(adSpace.getUintIspacetype());
		adPosInfo.mSpaceId = String.valueOf(adSpace.getUintIspaceid());
		// The loop time is multiplied by 1000, so 5 becomes 5000 ms; the int cast applies to
		// looptime before the multiply.
		adPosInfo.mPLoopTime = (int) looptime * 1000;
		// Raw content is the serialized message bytes decoded with the platform default charset.
		adPosInfo.rawContent = new String(adSpace.toByteArray());
		adPosInfo.mIntegrateUrl = integrateUrl;

		// Each id is followed by a comma, so ads 7 and 9 give "7,9," and no ads give an empty
		// string; ads skipped as installed are not listed.
		adPosInfo.mADIds = "";
		for (int index = 0; index < adPosInfo.mADList.size(); index++) {
			ADContentInfo info = adPosInfo.mADList.get(index);
			adPosInfo.mADIds = adPosInfo.mADIds + info.mcontentId + ",";
		}

		return adPosInfo;
	}

	public static ADPosInfo newInstance(McrossReport.AdSpace adSpace,
			int appid, long looptime, String integrateUrl, String openId,
			Context context) {
		ADPosInfo adPosInfo = new ADPosInfo();
		adPosInfo.mADList = ADContentInfo.newInstances(adSpace, appid, context);
		adPosInfo.mPosId = String.valueOf(adSpace.getUintIspacetype());
		adPosInfo.mSpaceId = String.valueOf(adSpace.getUintIspaceid());
		adPosInfo.mPLoopTime = (int) looptime * 1000;
		adPosInfo.rawContent = new String(adSpace.toByteArray());
		adPosInfo.mIntegrateUrl = integrateUrl;

		adPosInfo.mADIds = "";
		adPosInfo.openId = openId;
		for (int index = 0; index < adPosInfo.mADList.size(); index++) {
			ADContentInfo info = adPosInfo.mADList.get(index);
			adPosInfo.mADIds = adPosInfo.mADIds + info.mcontentId + ",";
		}

		return adPosInfo;
	}

	/**
	 * 从接口返回的Json信息生成ADPosInfo实例
	 * 
	 * @param rawJson
	 */
	public static ADPosInfo newInstance(String rawJson) {
		ADPosInfo info = null;

		// Null or empty input gives null; otherwise rawContent is replaced with the exact input
		// text.
		if (CommonUtil.ckIsEmpty(rawJson)) {
			return info;
		}

		try {
			SafeJSONObject jsonRsp = new SafeJSONObject(rawJson);
			info = newInstance(jsonRsp);
			if (info != null) {
				info.rawContent = rawJson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return info;
		}

		return info;
	}

	/**
	 * 从接口返回的JsonObject信息生成ADPosInfo实例
	 * 
	 * @param jsonRsp
	 */
	public static ADPosInfo newInstance(JSONObject jsonRsp) {
		ADPosInfo adPos = null;

		if (jsonRsp == null) {
			return adPos;
		}

		adPos = new ADPosInfo();
		adPos.rawContent = jsonRsp.toString();
		try {
			adPos.mPosId = jsonRsp.getString("iSpaceType");

			adPos.mSpaceId = jsonRsp.getString("iSpaceId");

			// Unlike the protobuf path, iLooptime is stored as given, with no scaling by 1000.
			adPos.mPLoopTime = Integer.parseInt(jsonRsp.getString("iLooptime"));

			// A missing aContentIds array, or any bad field, makes the whole result null.
			JSONArray adIdsJson = jsonRsp.getJSONArray("aContentIds");
			for (int index = 0; index < adIdsJson.length(); index++) {
				adPos.mADIds = adPos.mADIds + adIdsJson.get(index) + ",";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return null;
		}

		return adPos;
	}

	@Override
	public String toString() {
		return rawContent;
	}
}
