/*
 * Serializable record of one ad ready for display, carrying its decoded bitmap and jump URL
 * together with its ids, pay type and show type.
 */
package com.tencent.adsdk.ad;

import android.graphics.Bitmap;

import com.tencent.adsdk.ADManager;

import java.io.Serializable;

public class ADItem implements Serializable {

	public int iSpaceId = 0;
	public int iSpaceType = 0; // 广告位id
	public int contentId = 0; // 广告id
	public int iPayType = 0;	// 计费类型
	public int ShowType = 0;
	public int iProviderId = 0;
	public int iCustomerId = 0;

	public int iAppId = 0;
	public String title = "";
	public int iSchedualId = 0;
	public Bitmap bitMap = null;
	public String jumpUrl = "";
	public boolean isWidthFill = false;
	
	public int iPlan = 0;
	public int iFrame = 0;
	public String iUserId = "";
	public String sExtend = "";
	
	//默认的构造函数
	public ADItem()
	{
		
	}

	/**
	 * Arguments map one to one onto fields, with spaceType filling iSpaceType and iTitle filling
	 * title. iUserId is not an argument; it is read from the ADManager singleton at construction
	 * time.
	 */
	public ADItem(int contentId, int iSpaceId, String jumpUrl, int iPayType,
			int ShowType, int spaceType, Bitmap bitmap, int iProviderId,
			int iCustomerId, int iAppId, String iTitle, int iSchedualId,
			int iPlan, int iFrame, String sExtend) {
		this.contentId = contentId;
		this.iSpaceId = iSpaceId;
		this.jumpUrl = jumpUrl;
		this.iPayType = iPayType;
		this.ShowType = ShowType;
		this.iSpaceType = spaceType;
		this.bitMap = bitmap;
		this.iProviderId = iProviderId;
		this.iCustomerId = iCustomerId;
		this.iAppId = iAppId;
		this.title = iTitle;
		this.iSchedualId = iSchedualId;
		this.iFrame = iFrame;
		this.iPlan = iPlan;
		this.sExtend = sExtend;
		this.iUserId = ADManager.getInstance().getUserId();
	}

	@Override
	public String toString() {
		return "adType:" + iSpaceId + ",adid:" + contentId + ",bitmap:"
				+ bitMap + ",jumpUrl:" + jumpUrl;
	}
}
