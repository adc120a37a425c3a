/*
 * Holds the SQLite database name and schema version number.
 */
package com.tencent.adsdk.db;

public class DbConfig {
	public static final String DB_NAME = "AD_DB";
	public static final int DB_VERSION = 27;
}
