/*
 * Parcelable form of one ad's display data, the type ADDialog receives as its ad list.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR is how the framework rebuilds instances. The getters and setters simply expose the
 * public fields.
 */
package com.tencent.adsdk.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告信息类
 */
public class ADParcelable implements Parcelable {

	public int iSpaceType = 0; // 广告位id
	/**
	 * Defaults to -1 rather than 0, unlike the other ids.
	 */
	public int contentId = -1; // 广告id
	public String mPicPath = ""; // 图片路径
	public String mJumpUrl = ""; // 需要跳转的URL
	public String mIntegrateUrl = ""; // 聚合URL

	public int iSpaceId = 0;
	public int iPayType = 0;
	public int ShowType = 0;
	public int iProviderId = 0;
	public int iCustomerId = 0;

	public int iAppId = 0;
	public String title = "";
	public int iSchedualId = 0;
	public int iPlan = 0;
	public int iFrame = 0;
	public String sExtend = "";

	public ADParcelable() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: two ints, two strings, six
	 * ints, a string, three ints, then the strings sExtend and mIntegrateUrl. mIntegrateUrl comes
	 * last even though it is declared with the first group, so a new field must be inserted at the
	 * same place in both methods.
	 */
	public ADParcelable(Parcel parcel) {
		iSpaceType = parcel.readInt();
		contentId = parcel.readInt();
		mPicPath = parcel.readString();
		mJumpUrl = parcel.readString();

		iSpaceId = parcel.readInt();
		iPayType = parcel.readInt();
		ShowType = parcel.readInt();
		iProviderId = parcel.readInt();
		iCustomerId = parcel.readInt();

		iAppId = parcel.readInt();
		title = parcel.readString();
		iSchedualId = parcel.readInt();
		iPlan = parcel.readInt();
		iFrame = parcel.readInt();
		sExtend = parcel.readString();
		mIntegrateUrl = parcel.readString();
	}

	public int getSpaceId() {
		return iSpaceId;
	}

	public void setSpaceId(int iSpaceId) {
		this.iSpaceId = iSpaceId;
	}

	public int getIFrame() {
		return iFrame;
	}

	public void setIFrame(int iFrame) {
		this.iFrame = iFrame;
	}

	public int getIPlan() {
		return iPlan;
	}

	public void setIPlan(int iPlan) {
		this.iPlan = iPlan;
	}

	public String getSExtend() {
		return sExtend;
	}

	public void setSExtend(String sExtend) {
		this.sExtend = sExtend;
	}

	public int getPayType() {
		return iPayType;
	}

	public void setPayType(int iPayType) {
		this.iPayType = iPayType;
	}

	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int showType) {
		ShowType = showType;
	}

	public int getProviderId() {
		return iProviderId;
	}

	public void setProviderId(int iProviderId) {
		this.iProviderId = iProviderId;
	}

	public int getCustomerId() {
		return iCustomerId;
	}

	public void setCustomerId(int iCustomerId) {
		this.iCustomerId = iCustomerId;
	}

	public int getSchedualId() {
		return iSchedualId;
	}

	public void setSchedualId(int iSchedualId) {
		this.iSchedualId = iSchedualId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAppId() {
		return iAppId;
	}

	public void setAppId(int iAppId) {
		this.iAppId = iAppId;
	}

	public int getiSpaceType() {
		return iSpaceType;
	}

	public void setiSpaceType(int iSpaceType) {
		this.iSpaceType = iSpaceType;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getPicPath() {
		return mPicPath;
	}

	public void setPicPath(String mPicPath) {
		this.mPicPath = mPicPath;
	}

	public String getJumpUrl() {
		return mJumpUrl;
	}

	public void setJumpUrl(String mJumpUrl) {
		this.mJumpUrl = mJumpUrl;
	}

	public String getmIntegrateUrl() {
		return mIntegrateUrl;
	}

	public void setmIntegrateUrl(String mIntegrateUrl) {
		this.mIntegrateUrl = mIntegrateUrl;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so it follows
	 * that constructor's field order.
	 */
	public static final Parcelable.Creator<ADParcelable> CREATOR = new Parcelable.Creator<ADParcelable>() {
		@Override
		public ADParcelable[] newArray(int size) {
			return new ADParcelable[size];
		}

		@Override
		public ADParcelable createFromParcel(Parcel source) {
			return new ADParcelable(source);
		}
	};

	@Override
	public int describeContents() {
		// No special objects such as file descriptors are written, so no content flags are
		// reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(iSpaceType);
		parcel.writeInt(contentId);
		parcel.writeString(mPicPath);
		parcel.writeString(mJumpUrl);

		parcel.writeInt(iSpaceId);
		parcel.writeInt(iPayType);
		parcel.writeInt(ShowType);
		parcel.writeInt(iProviderId);
		parcel.writeInt(iCustomerId);

		parcel.writeInt(iAppId);
		parcel.writeString(title);
		parcel.writeInt(iSchedualId);
		parcel.writeInt(iPlan);
		parcel.writeInt(iFrame);
		parcel.writeString(sExtend);
		parcel.writeString(mIntegrateUrl);
	}

	/**
	 * Lists only the space type, content id, picture path and the two URLs, not every field.
	 */
	@Override
	public String toString() {
		return "adtype:" + iSpaceType + ",contentId:" + contentId
				+ ",picPath:" + mPicPath + ",jumpUrl:" + mJumpUrl
				+ ",mIntegrateUrl:" + mIntegrateUrl;
	}
}
