/*
 * Keeps undeliverable reports in one SQLite table, named by UploadLog.sTableName, with an
 * autoincrement _ID, a BLOB content and an INTEGER time; the table is created only if absent.
 */
package tencent.ieg.mcross;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * The database that keeps reports which could not be sent, in table reportlog.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + UploadLog.sTableName + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, content BLOB, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade deletes every stored report before the table is built again.
		db.execSQL("DROP TABLE IF EXISTS " + UploadLog.sTableName);
		onCreate(db);
	}
}
