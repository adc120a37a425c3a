package com.tencent.adsdk.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.adsdk.ADManager;

/**
 * The one helper of the ad database, shared by both table models, which lock on it. It is built
 * on ADManager's application context, so ADManager.initial must have run first.
 */
public class DBManager extends SQLiteOpenHelper {

    private static volatile DBManager instance;

    private DBManager() {
        super(ADManager.getInstance().mAppContext, DbConfig.DB_NAME, null, DbConfig.DB_VERSION);
    }

    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ADDBModel.getCreateTblSql());
        db.execSQL(ADPosDBModel.getCreateTblSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ADDBModel.getDropTblSql());
        db.execSQL(ADPosDBModel.getDropTblSql());
        onCreate(db);
    }
}
