/*
 * Holds the shared key string "SERVICE_TYPE" under the name SERVICETYPE.
 */
package com.tencent.adsdk.tool;

public class Config {

    public static final String SERVICETYPE = "SERVICE_TYPE";
}
