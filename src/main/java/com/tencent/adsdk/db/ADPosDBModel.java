/*
 * Stores ad position records in the SQLite table ad_pos_tbl, matched by the posId string, together
 * with each position's spaceId, loop time, ad id list, integrate URL and openid. It takes its
 * helper from DBManager.getInstance() and locks on it for each database call. save chooses update
 * or insert from isExisted, and isSameUser asks whether any stored position carries a given
 * openid. Reads rebuild ADPosInfo objects through getADPosInfoColumnData; writes use the map from
 * getContentCalues.
 */
package com.tencent.adsdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.tool.Logger;

public class ADPosDBModel extends BaseDBModel {

    public static final String posIdCol = "posId";

    public static final String pLoopTimeCol = "pLoopTime";

    public static final String spaceIdCol = "spaceId";
    public static final String adIdsCol = "adIds";
    public static final String integrateUrl = "integrateUrl";
    public static final String openIdCol = "openid";
    private static final String TBL_NAME = "ad_pos_tbl";


    /**
     * Helper from DBManager.getInstance(), used both to open the database and as the lock around
     * every query and write in this class.
     */
    private SQLiteOpenHelper helper = DBManager.getInstance();

    /**
     * Inserts one row and returns true when insert does not report -1. An exception is printed and
     * leaves the result false. The helper is closed after the insert and again in finally.
     */
    public boolean create(ADPosInfo tempAdPosInfo) {
        boolean result = false;
        synchronized (helper) {
            long lresult;
            try {
                final ContentValues values = getContentCalues(tempAdPosInfo);
                lresult = helper.getWritableDatabase().insert(TBL_NAME,
                        null, values);
                Logger.d("ADPosDBModel result==" + lresult + ",values == " + values.toString());
                helper.close();
                result = (lresult != -1);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                helper.close();
            }
        }
        return result;
    }

    /**
     * True when any row has tempAdPosInfo.mPosId. A failed query also answers true, so save then
     * tries an update instead of inserting.
     */
    private boolean isExisted(ADPosInfo tempAdPosInfo) {
        synchronized (helper) {
            final String selection = " " + posIdCol + " = ? ";
            final String[] selectionArgs = new String[]{"" + tempAdPosInfo.mPosId};
            try {
                final SQLiteDatabase rDb = helper.getReadableDatabase();
                final Cursor cursor = rDb.query(TBL_NAME, null, selection, selectionArgs, null, null,
                        null, null);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            } catch (final Exception ex) {
                return true;
            } finally {
                helper.close();
            }
            return false;
        }
    }

    /**
     * True when some stored row has this openid. Concatenating with "" turns a null openid into
     * the text "null", which is then bound as the argument. Errors are printed and also answered
     * true.
     */
    public boolean isSameUser(String openid) {
        synchronized (helper) {

            final String selection = " " + openIdCol + " = ? ";
            final String[] selectionArgs = new String[]{"" + openid};
            try {
                final SQLiteDatabase rDb = helper.getReadableDatabase();

                final Cursor cursor = rDb.query(TBL_NAME, null, selection, selectionArgs, null, null,
                        null, null);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }

                cursor.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
                return true;
            } finally {
                helper.close();
            }
            return false;
        }
    }

    /**
     * Rewrites all six columns of the rows with a matching posId and returns how many changed.
     * Exceptions are swallowed and give 0.
     */
    private int update(ADPosInfo tempAdPosInfo) {
        synchronized (helper) {
            int effects = 0;
            final ContentValues values = getContentCalues(tempAdPosInfo);
            try {
                final String whereClause = " `" + posIdCol + "` = ? ";
                final String[] whereArgs = new String[]{"" + tempAdPosInfo.mPosId};
                final SQLiteDatabase wDb = helper.getWritableDatabase();
                Logger.d("ADPosDBModel  update values == " + values.toString());
                effects = wDb.update(TBL_NAME, values, whereClause, whereArgs);
            } catch (final Exception ex) {
            } finally {
                helper.close();
            }
            return effects;
        }
    }

    /**
     * Returns true when an existing row was changed or a new one was inserted.
     */
    public boolean save(ADPosInfo tempAdPosInfo) {
        boolean result = false;
        if (isExisted(tempAdPosInfo)) {
            result = update(tempAdPosInfo) > 0;
        } else {
            result = create(tempAdPosInfo);
        }
        return result;
    }

    public static String getCreateTblSql() {
        String createTblSql = "";
        Logger.d("ADPosDBModel POSgetCreateTblSql");
        createTblSql = createTblSql + "CREATE TABLE IF NOT EXISTS [" + TBL_NAME
                + "] (";
        // posId is stored as text and is the column that save, update and getADPosInfoById match
        // on, though the schema does not declare it unique.
        createTblSql = createTblSql + "[" + posIdCol + "] NVARCHAR(128) NOT NULL,";
        // pLoopTime is declared TIMESTAMP but is read back as an int in getADPosInfoColumnData.
        createTblSql = createTblSql + "[" + pLoopTimeCol + "] TIMESTAMP NULL,";
        createTblSql = createTblSql + "[" + spaceIdCol + "] INTEGER NOT NULL,";
        // adIds holds the ad id list as one string; SQLite does not enforce the 512 length.
        createTblSql = createTblSql + "[" + adIdsCol + "] NVARCHAR(512) NULL,";
        createTblSql = createTblSql + "[" + integrateUrl + "] NVARCHAR(128) NULL,";
        createTblSql = createTblSql + "[" + openIdCol + "] NVARCHAR(128) NULL";
        return createTblSql + ")";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }

    /**
     * Returns the first row with this posId, or an empty ADPosInfo when none matches, or null when
     * the query throws.
     */
    public ADPosInfo getADPosInfoById(String posId) {
        synchronized (helper) {
            ADPosInfo tempAdPosInfo = null;
            try {
                final SQLiteDatabase rDb = helper.getReadableDatabase();
                final String selection = " " + posIdCol + " = ? ";
                final String[] selectionArgs = new String[]{posId};
                final Cursor c = rDb.query(TBL_NAME, null, selection,
                        selectionArgs, null, null, null, null);
                Logger.d("ADPosDBModel  query result:" + c.getCount());
                tempAdPosInfo = new ADPosInfo();
                if (c.moveToFirst()) {
                    tempAdPosInfo = getADPosInfoColumnData(c);
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            } finally {
                helper.close();
            }
            return tempAdPosInfo;
        }
    }

    /**
     * Deletes every row and returns the count. The inner try closes the helper after the delete.
     * The outer catches cover a failure in getWritableDatabase, in which case 0 is returned.
     */
    public int deleteADALL() {
        synchronized (helper) {
            int result = 0;
            try {
                final String whereClause = null;
                final String[] whereArgs = null;
                final SQLiteDatabase db = helper.getWritableDatabase();
                // Same 1,073,741,824-byte size limit as the ad table delete.
                db.setMaximumSize(1024 * 1024 * 1024);
                try {
                    result = db.delete(TBL_NAME, whereClause, whereArgs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    helper.close();
                }
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 构建一个Content Values对象
     */
    private ContentValues getContentCalues(ADPosInfo tempAdPosInfo) {
        // A null tempAdPosInfo gives an empty map. Keys match the six columns in getCreateTblSql.
        final ContentValues values = new ContentValues();
        if (tempAdPosInfo != null) {
            values.put(posIdCol, tempAdPosInfo.mPosId);
            values.put(spaceIdCol, tempAdPosInfo.mSpaceId);
            values.put(pLoopTimeCol, tempAdPosInfo.mPLoopTime);
            values.put(adIdsCol, tempAdPosInfo.mADIds);
            values.put(integrateUrl, tempAdPosInfo.mIntegrateUrl);
            values.put(openIdCol, tempAdPosInfo.openId);
        }

        return values;
    }

    /**
     * 获取一条推广位数据
     */
    private ADPosInfo getADPosInfoColumnData(Cursor c) {
        // Copies one cursor row into a new ADPosInfo by column name; spaceId is read with the
        // string getter even though its column is INTEGER.
        ADPosInfo tempADPosInfo = new ADPosInfo();
        tempADPosInfo.mPosId = getStringByName(c, posIdCol);
        tempADPosInfo.mSpaceId = getStringByName(c, spaceIdCol);
        tempADPosInfo.mPLoopTime = getIntByName(c, pLoopTimeCol);
        tempADPosInfo.mADIds = getStringByName(c, adIdsCol);
        tempADPosInfo.mIntegrateUrl = getStringByName(c, integrateUrl);
        tempADPosInfo.openId = getStringByName(c, openIdCol);

        return tempADPosInfo;

    }

    @Override
    public boolean selfCheck() {
        // Always reports false; no check is made.
        return false;
    }
}
