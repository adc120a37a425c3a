/*
 * Holds the area, platform and partition ids that Mcross copies into the ad parameters at login;
 * toString formats them for logging.
 */
package com.tencent.msdk.api;

public class ADExtInfoRet {
	public String areaid;
	public String platid;
	public String partition;
	
	public ADExtInfoRet(String areaidStr, String platidStr, String partitionStr){
		areaid = areaidStr;
		platid = platidStr;
		partition = partitionStr;
	}
	
	@Override
	public String toString()
	{
		return "areaid: " + areaid + "; platid: " + platid + "; partition: " + partition;
	}

}
