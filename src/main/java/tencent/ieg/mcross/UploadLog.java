package tencent.ieg.mcross;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 上报数据辅助类
 * 
 */
public class UploadLog {

	private static final String TAG = "UploadLog --";
	/**
	 * 最多缓存上报日志条数
	 */
	private static final int MAX_DATABASE_ROWS = 100;

	/**
	 * 数据库中的表名
	 */
	public static final String sTableName = "reportlog";

	/**
	 * 缓存上报日志sqlite数据库名
	 */
	public static final String sDatabaseName = "mcrossreport";

	private static byte[] sData;

	private static Context sContext;

	/**
	 * Returns true as soon as the background thread starts, not when the upload succeeds; returns
	 * false if context or data is null. The thread sends, and on failure keeps, its own data.
	 */
	public static boolean upload(final Context context,final byte[] data) {

		boolean returnValue = false;
		try {

			sData = data;
			sContext = context;
			
			if (sContext != null && sData != null) {
				new Thread() {
					public void run() {

						HttpHelper httpRequest = new HttpHelper(context, data);
						byte[] responseData = httpRequest.executeRequest();

						// Only network failures are cached; a response that fails to parse is not.
						if (httpRequest.isNetError()) {
							Logger.d(TAG
									+ "upload report failed, save data into database now.");
							saveReport2Database(data);
						}

						try {
							if (responseData != null) {
								McrossReport.Ack ack = McrossReport.Ack.parseFrom(responseData);

								if (ack != null) {
									Logger.d(TAG
											+ "upload report result----->"
											+ ack.getUintResult());
								}

							} else {
								Logger.d(TAG + "ack result----->null");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The cached rows are retried after every live attempt, whether it
						// succeeded or not.
						uploadDatabase();
					}
				}.start();

				returnValue = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;

	}

	/**
	 * Retries every cached report. A row is deleted only when its upload returned a parseable ack;
	 * failed rows stay for the next call. One thread at a time, so no row is sent twice.
	 */
	private static synchronized void uploadDatabase() {

		try {
			DatabaseHelper dbHelper = new DatabaseHelper(sContext,
					sDatabaseName);

			SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

			final String columns[] = { BaseColumns._ID, "content" };

			Cursor cursor = sqliteDatabase.query(sTableName, columns, null,
					null, null, null, null);

			while (cursor.moveToNext()) {

				byte[] databaseData = cursor.getBlob(cursor
						.getColumnIndex("content"));

				int databaseID = cursor.getInt(cursor
						.getColumnIndex(BaseColumns._ID));

				if (uploadReportFromDB(databaseData)) {
					Logger.d(TAG + "upload report from database success,"
							+ "id=" + databaseID);
					// delete log from database
					sqliteDatabase.delete(sTableName, BaseColumns._ID + "=?",
							new String[] { String.valueOf(databaseID) });

				} else {
					Logger.d(TAG + "upload report from database failed,"
							+ "id=" + databaseID);
				}
			}

			cursor.close();
			dbHelper.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when a response arrived and parsed as an Ack. The ack's result value is logged but
	 * not checked.
	 */
	private static boolean uploadReportFromDB(byte[] data) {

		boolean returnValue = false;

		HttpHelper httpRequest = new HttpHelper(sContext, data);
		byte[] responseData = httpRequest.executeRequest();

		try {
			if (responseData != null) {
				McrossReport.Ack ack = McrossReport.Ack.parseFrom(responseData);

				if (ack != null) {
					Logger.d(TAG + "upload report from db result----->"
							+ ack.getUintResult());
					returnValue = true;
				}

			} else {
				Logger.d(TAG + "ack from db result----->null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;

	}

	/**
	 * Caches data with a timestamp in seconds, keeping the table at no more than
	 * MAX_DATABASE_ROWS rows.
	 */
	private static void saveReport2Database(byte[] data) {

		try {

			DatabaseHelper dbHelper = new DatabaseHelper(sContext,
					sDatabaseName);

			SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("content", data);
			// Seconds since the epoch; used only to find the oldest row.
			Long nowTime = System.currentTimeMillis() / 1000;
			values.put("time", nowTime);

			final String columns[] = { BaseColumns._ID, "time" };
			Cursor cursor = sqliteDatabase.query(sTableName, columns, null,
					null, null, null, null);

			// when the cache is full, overwrite the oldest entry
			if (cursor.getCount() >= MAX_DATABASE_ROWS) {

				// Finds the smallest time, and on ties the first row read wins. For example, with
				// times 50, 20, 20 the first row with 20 is replaced.
				long oldestTime = Long.MAX_VALUE;

				int oldestID = 0;

				while (cursor.moveToNext()) {
					long currentTime = cursor.getLong(cursor
							.getColumnIndex("time"));

					if (currentTime < oldestTime) {
						oldestTime = currentTime;
						oldestID = cursor.getInt(cursor
								.getColumnIndex(BaseColumns._ID));
					}
				}

				sqliteDatabase.update(sTableName, values, BaseColumns._ID
						+ "=?", new String[] { String.valueOf(oldestID) });

			} else {
				sqliteDatabase.insert(sTableName, null, values);
			}

			cursor.close();
			dbHelper.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
