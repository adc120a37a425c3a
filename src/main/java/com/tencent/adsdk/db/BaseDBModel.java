package com.tencent.adsdk.db;

import android.database.Cursor;

/**
 * Base of the table models: reads a column of the cursor's current row by its name.
 */
public abstract class BaseDBModel {

    public abstract boolean selfCheck();

    protected int getIntByName(Cursor c, String columnName) {
        return c.getInt(c.getColumnIndexOrThrow(columnName));
    }

    protected long getLongByName(Cursor c, String columnName) {
        return c.getLong(c.getColumnIndexOrThrow(columnName));
    }

    protected String getStringByName(Cursor c, String columnName) {
        return c.getString(c.getColumnIndexOrThrow(columnName));
    }
}
