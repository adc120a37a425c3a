/*
 * Stores ad content records in the SQLite table ad_tbl, one row per contentId when written through
 * save, with each ADContentInfo field mapped to a column. Every database access locks on the
 * helper obtained from DBManager.getInstance(), so calls from different threads run one at a time.
 * Writes go through getContentCalues, which builds the column-to-value map. Reads turn each cursor
 * row back into an object through getADInfoColumnData, or getBriefADInfoColumnData for the
 * id-and-timestamp view. save checks for an existing row by contentId, then updates it or inserts
 * a new one; getCreateTblSql and getDropTblSql return the schema statements as strings.
 */
package com.tencent.adsdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.adsdk.ad.ADContentInfo;
import com.tencent.adsdk.ad.BriefADInfo;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;

import java.util.ArrayList;

public class ADDBModel extends BaseDBModel {

    /**
     * Column names shared by the table definition in getCreateTblSql, the ContentValues keys and
     * the cursor reads. Changing a value renames the column everywhere in this class, but a table
     * already created under the old name would no longer match, because the create statement uses
     * IF NOT EXISTS.
     */
    public static final String COLUMN_SEXTEND = "sextend";
    public static final String COLUMN_IFRAME = "iframe";
    public static final String COLUMN_IPLAN = "iplan";
    public static final String contentIdCol = "contentId";
    public static final String iScheduleIdCol = "iScheduleId";
    public static final String timestampCol = "timestamp";
    public static final String beginTimeCol = "begin_time";
    public static final String endTimeCol = "end_time";
    public static final String titleCol = "title";
    public static final String contentCol = "content";
    public static final String jumpUrlCol = "jump_url";
    public static final String appIdCol = "appId";
    public static final String providerIdCol = "providerId";
    public static final String customerIdCol = "customerId";
    public static final String castTypeCol = "castType";
    public static final String showTypeCol = "showType";
    public static final String urlTypeCol = "urlType";
    public static final String picUrl_HCol = "picUrl_H";
    public static final String hashValue_HCol = "hashValue_H";
    public static final String picUrl_VCol = "picUrl_V";
    public static final String hashValue_VCol = "hashValue_V";
    public static final String posidCol = "posid";
    public static final String spaceidCol = "spaceid";
    private static final String TBL_NAME = "ad_tbl";
    /**
     * Shared open helper, used both as the database source and as the lock object. ADPosDBModel
     * takes its helper from the same DBManager.getInstance() call, so the two models serialize on
     * one monitor whenever that call returns the same object.
     */
    private SQLiteOpenHelper helper = DBManager.getInstance();

    @Override
    public boolean selfCheck() {
        // Always reports false; no check is made.
        return false;
    }

    /**
     * Inserts one row built from tempADInfo and returns true unless insert reports -1. It does not
     * look for an existing contentId, and the table has no unique key, so calling it directly can
     * add a second row for the same id; save avoids this by checking first.
     */
    public boolean create(ADContentInfo tempADInfo) {
        synchronized (helper) {
            ContentValues values = getContentCalues(tempADInfo);
            long result = helper.getWritableDatabase().insert(TBL_NAME,
                    null, values);
            // The helper is closed after the insert, so the next call opens the database again.
            helper.close();
            return result != -1;
        }
    }

    /**
     * Reports whether any row has the given contentId. If the query throws, the answer is true, so
     * save then tries an update instead of inserting.
     */
    private boolean isExisted(int iContentId) {
        synchronized (helper) {
            final String selection = " contentId = ? ";
            final String[] selectionArgs = new String[]{"" + iContentId};
            try {
                final SQLiteDatabase rDb = helper.getReadableDatabase();
                final Cursor cursor = rDb.query(TBL_NAME, null, selection, selectionArgs, null, null, null, null);
                // The cursor must be non-null and positioned on a first row for a match to count.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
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
     * Removes every row: a null where clause deletes the whole table, and the row count from
     * delete is returned. If delete throws, the stack trace is printed and 0 is returned.
     */
    public int deleteADALL() {

        synchronized (helper) {
            final String whereClause = null;
            final String[] whereArgs = null;
            final SQLiteDatabase db = helper.getWritableDatabase();
            // Sets the database size limit to 1024*1024*1024 = 1,073,741,824 bytes before
            // deleting; SQLite rounds this to whole pages.
            db.setMaximumSize(1024 * 1024 * 1024);
            try {
                return db.delete(TBL_NAME, whereClause, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                helper.close();
            }
            return 0;
        }
    }

    /**
     * Deletes rows whose end_time is below currentTime and returns how many were removed. A null
     * or empty currentTime deletes nothing and returns 0. Example: rows with end_time 100 and 300
     * and currentTime "200" remove the first row and return 1.
     */
    public int deleteADByTime(String currentTime) {
        int result = 0;
        if (CommonUtil.ckIsEmpty(currentTime)) {
            Logger.d("ADDBModel currentTime is null");
        } else {
            synchronized (helper) {
                Logger.d("ADDBModel deleteADByTime, currentTime= " + currentTime);
                // end_time is declared TIMESTAMP, which gives it numeric affinity, so SQLite
                // converts a numeric string argument such as "200" to a number before comparing.
                final String whereClause = " " + endTimeCol + " < ? ";
                final String[] whereArgs = new String[]{"" + currentTime};
                final SQLiteDatabase db = helper.getWritableDatabase();
                result = db.delete(TBL_NAME, whereClause, whereArgs);
            }
        }
        return result;
    }

    /**
     * Overwrites every column, including contentId itself, in the rows whose contentId matches.
     * Returns the number of rows changed; any exception is swallowed and yields 0.
     */
    private int update(ADContentInfo tempADInfo) {
        synchronized (helper) {
            int effects = 0;
            final ContentValues values = getContentCalues(tempADInfo);
            try {
                // The column name is quoted with backticks, which SQLite accepts as an identifier
                // quote.
                final String whereClause = " `" + contentIdCol + "` = ? ";
                final String[] whereArgs = new String[]{"" + tempADInfo.mcontentId};
                final SQLiteDatabase wDb = helper.getWritableDatabase();
                effects = wDb.update(TBL_NAME, values, whereClause, whereArgs);
            } catch (final Exception ex) {
            } finally {
                helper.close();
            }
            return effects;
        }
    }

    /**
     * 保存表信息
     */
    public boolean save(ADContentInfo tempADInfo) {
        // Returns true when update changed at least one row or the insert succeeded. The existence
        // check and the write each take the lock separately.
        Logger.d("ADDBModel save");
        boolean result = false;
        if (isExisted(tempADInfo.mcontentId)) {
            result = update(tempADInfo) > 0;
        } else {
            result = create(tempADInfo);
        }
        return result;
    }


    /**
     * 获取创建表
     */
    public static String getCreateTblSql() {
        String createTblSql = "";
        // Brackets quote the table and column names. No column is a primary key or unique, so one
        // row per contentId holds only when rows are written through save.
        createTblSql = createTblSql + "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] (";
        createTblSql = createTblSql + "[" + contentIdCol + "] INTEGER NOT NULL,";
        createTblSql = createTblSql + "[" + iScheduleIdCol + "] INTEGER NOT NULL,";
        // The TIMESTAMP columns receive the long values that getContentCalues puts into them.
        createTblSql = createTblSql + "[" + timestampCol + "] TIMESTAMP NULL,";
        createTblSql = createTblSql + "[" + beginTimeCol + "] TIMESTAMP NULL,";
        createTblSql = createTblSql + "[" + endTimeCol + "] TIMESTAMP NULL,";
        // SQLite does not enforce the length in NVARCHAR(n); longer text is stored unchanged.
        createTblSql = createTblSql + "[" + titleCol + "] NVARCHAR(128) NULL,";
        createTblSql = createTblSql + "[" + contentCol + "] NVARCHAR(128) NULL, ";
        createTblSql = createTblSql + "[" + jumpUrlCol + "] NVARCHAR NULL,";
        createTblSql = createTblSql + "[" + appIdCol + "] INTEGER NULL,";
        createTblSql = createTblSql + "[" + COLUMN_IPLAN + "] INTEGER NULL,";
        createTblSql = createTblSql + "[" + COLUMN_IFRAME + "] INTEGER NULL,";
        createTblSql = createTblSql + "[" + COLUMN_SEXTEND + "] NVARCHAR NULL,";
        createTblSql = createTblSql + "[" + providerIdCol + "] INTEGER NULL,";
        createTblSql = createTblSql + "[" + customerIdCol + "] INTEGER NULL,";
        createTblSql = createTblSql + "[" + showTypeCol + "] INTEGER NOT NULL,";
        createTblSql = createTblSql + "[" + castTypeCol + "] INTEGER NOT NULL,";
        createTblSql = createTblSql + "[" + urlTypeCol + "] INTEGER NOT NULL,";
        createTblSql = createTblSql + "[" + posidCol + "] INTEGER NOT NULL,";
        createTblSql = createTblSql + "[" + spaceidCol + "] INTEGER NOT NULL,";
        createTblSql = createTblSql + "[" + picUrl_HCol + "] NVARCHAR(128) NULL,";
        createTblSql = createTblSql + "[" + hashValue_HCol + "] NVARCHAR(128) NULL,";
        createTblSql = createTblSql + "[" + picUrl_VCol + "] NVARCHAR(128) NULL,";
        createTblSql = createTblSql + "[" + hashValue_VCol + "] NVARCHAR(128) NULL";
        return createTblSql + ")";
    }

    public static String getDropTblSql() {
        return "DROP TABLE IF EXISTS " + TBL_NAME;
    }

    /**
     * 通过contentID获取广告信息
     */
    public ADContentInfo getADInfoById(int contentID) {
        // Returns the first row with this contentId, or a new empty ADContentInfo when none
        // matches, so a missing row never produces null.
        synchronized (helper) {
            final SQLiteDatabase rDb = helper.getReadableDatabase();
            final String selection = " " + contentIdCol + " = ? ";
            final String[] selectionArgs = new String[]{String.valueOf(contentID)};
            final Cursor c = rDb.query(TBL_NAME, null, selection, selectionArgs, null, null, null, null);
            ADContentInfo tempADinfo = new ADContentInfo();
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                tempADinfo = getADInfoColumnData(c);
            }
            c.close();
            return tempADinfo;
        }
    }

    /**
     * 通过广告列表获取广告信息
     */
    public ArrayList<ADContentInfo> getADInfoByADList(String ADList) {
        // Takes a comma-separated list of content ids. For example, " 3, 7,9," loses its spaces
        // and one trailing comma to become "3,7,9", which binds three parameters into contentId in
        // (?,?,?). Matching rows come back sorted by iframe ascending. A null or empty list
        // returns an empty list without touching the database.
        ArrayList<ADContentInfo> tempADInfos = new ArrayList<ADContentInfo>();
        if (CommonUtil.ckIsEmpty(ADList)) {
            Logger.d("ADDBModel ADList is null");
        } else {
            String msgList = ADList.replaceAll(" ", "");
            // Only one trailing comma is cut here. String.split also drops trailing empty entries,
            // so "3,," still yields the single id "3". An empty entry in the middle binds an empty
            // string, which matches no integer id.
            if (msgList.endsWith(",")) {
                Logger.d("ADDBModel sql para is end with ,ADList:" + msgList);
                msgList = msgList.substring(0, msgList.length() - 1);
                Logger.d("ADDBModel sql para after check ,ADList:" + msgList);
            } else {
                Logger.d("ADDBModel msgList:" + msgList);
            }
            synchronized (helper) {
                // one bound parameter per id in the list
                final String[] ids = msgList.split(",");
                final StringBuilder placeholders = new StringBuilder();
                // Builds one "?" per id, separated by commas; three ids give "?,?,?".
                for (int i = 0; i < ids.length; i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                }
                final String whereClause = " " + contentIdCol + " in (" + placeholders + ") ";
                // Rows are sorted by iframe ascending, so the list order follows that column
                // rather than the order of the input ids.
                final String orderby = COLUMN_IFRAME + " ASC";
                Logger.d("ADDBModel whereClause: " + whereClause);
                final SQLiteDatabase rDb = helper.getWritableDatabase();
                final Cursor c = rDb.query(TBL_NAME, null, whereClause, ids, null, null, orderby, null);
                Logger.d("ADDBModel query result:" + c.getCount());
                ADContentInfo tempADInfo;
                // On an empty result the cursor already counts as after the last row, so the loop
                // body is skipped.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    tempADInfo = getADInfoColumnData(c);
                    tempADInfos.add(tempADInfo);
                    Logger.d("ADDBModel query result info:" + tempADInfo.mcontentId);
                    c.moveToNext();
                }
                c.close();
            }
        }
        return tempADInfos;
    }

    /**
     * 获取广告信息简表(广告ID以及更新时间)
     */
    public ArrayList<BriefADInfo> getBriefADInfo() {
        // Reads every row but keeps only contentId and timestamp, in table order. Any exception is
        // printed, and the entries collected before it are still returned.
        ArrayList<BriefADInfo> tempBriefADInfos = new ArrayList<BriefADInfo>();
        synchronized (helper) {
            try {
                final SQLiteDatabase rDb = helper.getReadableDatabase();
                final Cursor c = rDb.query(TBL_NAME, null, null, null, null, null, null, null);
                Logger.d("ADDBModel query result:" + c.getCount());
                BriefADInfo tempBriefADInfo;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    tempBriefADInfo = getBriefADInfoColumnData(c);
                    tempBriefADInfos.add(tempBriefADInfo);
                    Logger.d("ADDBModel query result info:" + tempBriefADInfo.mcontentId);
                    c.moveToNext();
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return tempBriefADInfos;
    }

    /**
     * 获取一条简约广告数据
     */
    private BriefADInfo getBriefADInfoColumnData(Cursor c) {
        // Builds a BriefADInfo from contentId read as an int and timestamp read as a long.
        return new BriefADInfo(getIntByName(c, contentIdCol), getLongByName(c, timestampCol));
    }

    /**
     * 获取一条推广数据
     */
    private ADContentInfo getADInfoColumnData(Cursor c) {
        // Copies one cursor row into a new ADContentInfo by column name, using the getters
        // inherited from BaseDBModel. The castType column fills mPayType and posid fills
        // mISpaceType, which mirrors getContentCalues, so a saved object reads back into the same
        // fields.
        final ADContentInfo tempADinfo = new ADContentInfo();
        tempADinfo.mcontentId = getIntByName(c, contentIdCol);
        tempADinfo.miScheduleId = getIntByName(c, iScheduleIdCol);
        tempADinfo.mBeginTime = getLongByName(c, beginTimeCol);
        tempADinfo.mEndTime = getLongByName(c, endTimeCol);
        tempADinfo.mTimestamp = getLongByName(c, timestampCol);
        tempADinfo.mTitle = getStringByName(c, titleCol);
        tempADinfo.mContent = getStringByName(c, contentCol);
        tempADinfo.mAppId = getIntByName(c, appIdCol);
        tempADinfo.mProviderId = getIntByName(c, providerIdCol);
        tempADinfo.mCustomerId = getIntByName(c, customerIdCol);
        tempADinfo.mJumpUrl = getStringByName(c, jumpUrlCol);
        tempADinfo.mPayType = getIntByName(c, castTypeCol);
        tempADinfo.mShowType = getIntByName(c, showTypeCol);
        tempADinfo.mUrlType = getIntByName(c, urlTypeCol);
        tempADinfo.mPicUrl_H = getStringByName(c, picUrl_HCol);
        tempADinfo.mPicUrl_V = getStringByName(c, picUrl_VCol);
        tempADinfo.mHashValue_H = getStringByName(c, hashValue_HCol);
        tempADinfo.mHashValue_V = getStringByName(c, hashValue_VCol);
        tempADinfo.mISpaceType = getIntByName(c, posidCol);
        tempADinfo.mSpaceid = getIntByName(c, spaceidCol);
        tempADinfo.mIFrame = getIntByName(c, COLUMN_IFRAME);
        tempADinfo.mIPlan = getIntByName(c, COLUMN_IPLAN);
        tempADinfo.mSExtend = getStringByName(c, COLUMN_SEXTEND);
        return tempADinfo;
    }

    /**
     * 构造一个Content Values对象
     */
    private ContentValues getContentCalues(ADContentInfo tempADInfo) {
        // Builds the column map used by both insert and update; a null tempADInfo gives an empty
        // map. Each key matches a column in getCreateTblSql. The pairings that differ from the
        // field names are mPayType to castType and mISpaceType to posid.
        final ContentValues values = new ContentValues();
        if (tempADInfo != null) {
            values.put(contentIdCol, tempADInfo.mcontentId);
            values.put(iScheduleIdCol, tempADInfo.miScheduleId);
            values.put(timestampCol, tempADInfo.mTimestamp);
            values.put(beginTimeCol, tempADInfo.mBeginTime);
            values.put(endTimeCol, tempADInfo.mEndTime);
            values.put(jumpUrlCol, tempADInfo.mJumpUrl);
            values.put(titleCol, tempADInfo.mTitle);
            values.put(contentCol, tempADInfo.mContent);
            values.put(castTypeCol, tempADInfo.mPayType);
            values.put(showTypeCol, tempADInfo.mShowType);
            values.put(urlTypeCol, tempADInfo.mUrlType);
            values.put(appIdCol, tempADInfo.mAppId);
            values.put(providerIdCol, tempADInfo.mProviderId);
            values.put(customerIdCol, tempADInfo.mCustomerId);
            values.put(picUrl_HCol, tempADInfo.mPicUrl_H);
            values.put(picUrl_VCol, tempADInfo.mPicUrl_V);
            values.put(hashValue_HCol, tempADInfo.mHashValue_H);
            values.put(hashValue_VCol, tempADInfo.mHashValue_V);
            values.put(posidCol, tempADInfo.mISpaceType);
            values.put(spaceidCol, tempADInfo.mSpaceid);
            values.put(COLUMN_IFRAME, tempADInfo.mIFrame);
            values.put(COLUMN_IPLAN, tempADInfo.mIPlan);
            values.put(COLUMN_SEXTEND, tempADInfo.mSExtend);
        }
        return values;
    }

}
