/*
 * Stores band step and sleep samples in a per-user SQLite database and reads them back as
 * per-sample, per-day and per-week series for charts. The writers take time-keyed samples and
 * derive an eight-digit yyyyMMdd day tag and a week tag for each. They upsert them into two tables
 * whose time column carries a unique index. Two views created in onCreate group those rows by day
 * tag, and the weekly readers regroup the views by week tag. Callers get the shared instance
 * through getInstance, which builds the static DatabaseHelper, and reset drops it so the next call
 * builds a fresh helper. Many readers return null instead of an empty container when no row
 * matches, so callers must null-check.
 */
package com.lenovo.bracelet.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zensatix.healthdata.entity.SleepData;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.SleepChartData;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.bracelet.utils.VBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BrandDB {
	public static final String TABLE_BAND_SLEEP = "t_band_sleep";
	public static final String TABLE_BAND_STEP = "t_band_step";
	public static final String VIEW_BAND_SLEEP_DAY = "v_sleep_day";
	public static final String VIEW_BAND_STEP_DAY = "v_step_day";
	/**
	 * Cached instance handed out by getInstance and cleared by reset.
	 */
	private static BrandDB vbDataBase;
	/**
	 * Public and static, and replaced each time a BrandDB is constructed, so every instance uses
	 * whichever helper was built last; the helper's database name is fixed at that moment.
	 */
	public static DatabaseHelper dbHelper;
	private static final String TAG = "vbDatabase";
	/**
	 * Schema version given to the helper; onUpgrade is empty, so raising this runs no migration
	 * and leaves existing tables and views as they are.
	 */
	public static final int VERSION = 2;
	/**
	 * Day-tag format shared by the writers and several readers; a timestamp becomes the yyyyMMdd
	 * string that the tag columns and both day views group on.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * External-storage database file read only by querySleepHistoryByTagUseExistDatabase, separate
	 * from the helper-managed database.
	 */
	private static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sleep_data.db";

	/**
	 * Clears only the cached reference and closes nothing; the next getInstance constructs a new
	 * BrandDB and with it a new helper named after the current user id.
	 */
	public static void reset() {
		vbDataBase = null;
	}

	public BrandDB(Context ctx) {
		dbHelper = new DatabaseHelper(ctx);
	}

	/**
	 * Lazy singleton: the Context passed on the first call, or the first after reset, is the one
	 * the helper keeps; contexts passed later are ignored.
	 */
	public static BrandDB getInstance(Context ctx) {
		if (vbDataBase == null) {
			vbDataBase = new BrandDB(ctx);
		}
		return vbDataBase;
	}

	/**
	 * Upserts per-interval step counts keyed by timestamp in milliseconds. Each entry gets the
	 * step count, the time, its calendar day tag (no shift, unlike sleep), its week tag, and
	 * distance and calorie values from VBUtils.calSportData. All rows go into one transaction, so
	 * any exception is logged and endTransaction then rolls back the whole batch.
	 */
	public void insertStepData(LongSparseArray<Integer> data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		// Argument order matches the table columns after _id: step, time, tag, weekTag, distance,
		// calorie.
		String[] args = new String[6];
		// Approximate height and weight are read once and reused for every entry of the batch.
		float[] hWeight = VBUtils.getApproximateHWeight();
		float height = hWeight[0];
		float weight = hWeight[1];
		SimpleDateFormat ys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {
			for (int i = 0; i < data.size(); i++) {
				long time = data.keyAt(i);
				args[0] = String.valueOf(data.valueAt(i));
				args[1] = String.valueOf(data.keyAt(i));
				args[2] = sdf.format(data.keyAt(i));
				args[3] = String.valueOf(TimeTools.getWeekByTime(time));
				float[] result = VBUtils.calSportData(data.valueAt(i), height, weight);
				args[4] = String.valueOf(result[0]);
				args[5] = String.valueOf(result[1]);
				L.i(TAG, data.keyAt(i) + "," + ys.format(data.keyAt(i)) + ", " + args[2] + ", 计步 ：" + args[0]);
				// Insert-or-ignore followed by update acts as an upsert on the unique time index.
				// A new time creates a row, while an existing time keeps its _id and has its other
				// columns overwritten. Resending the same interval therefore replaces it rather
				// than duplicating it.
				db.execSQL("INSERT OR IGNORE INTO " + TABLE_BAND_STEP + " VALUES (null,?,?,?,?,?,?);", args);
				// Bound in a different order from the insert: the five SET values come first and
				// args[1], the time, goes last for the WHERE clause.
				db.execSQL("UPDATE " + TABLE_BAND_STEP + " SET step = ?,tag = ?,weekTag = ?,distance = ?,calorie = ? WHERE time = ?;", new String[] {
						args[0], args[2], args[3], args[4], args[5], args[1] });
			}
			// Reached only when every row succeeded; without it endTransaction discards all writes
			// of the batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			L.x(e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Upserts sleep status samples keyed by timestamp with the same insert-or-ignore then update
	 * pattern as insertStepData; any failure logs and rolls back the entire batch.
	 */
	public void insertSleepData(LongSparseArray<Integer> data) {
		L.i(TAG, "insertSleepData " + data.size());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SimpleDateFormat ys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		db.beginTransaction();
		String[] args = new String[4];
		try {
			for (int i = 0; i < data.size(); i++) {
				args[0] = String.valueOf(data.valueAt(i));
				args[1] = String.valueOf(data.keyAt(i));
				// The night's tag is the timestamp shifted back 20 hours, so a sample before 20:00
				// belongs to the previous day. Example: 02:00 on day D becomes 06:00 on D-1,
				// giving tag D-1; 21:00 on D becomes 01:00 on D, giving tag D. A night from 20:00
				// to the next evening thus shares one tag.
				args[2] = sdf.format(data.keyAt(i) - 20 * 3600 * 1000);
				// The week tag comes from the shifted day tag rather than the raw time, so every
				// sample of one night gets the same week tag.
				args[3] = String.valueOf(TimeTools.getWeekByDayTag(args[2]));
				L.i(TAG, data.keyAt(i) + "," + ys.format(data.keyAt(i)) + ", " + args[2] + ", 计步 ：" + args[0]);
				db.execSQL("INSERT OR IGNORE INTO " + TABLE_BAND_SLEEP + " VALUES (null,?,?,?,?);", args);
				db.execSQL("UPDATE " + TABLE_BAND_SLEEP + " SET status = ?,tag = ?,weekTag = ? WHERE time = ?;", new String[] { args[0], args[2],
						args[3], args[1] });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			L.i(TAG, "Exception :" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces one night wholesale: it deletes every row whose tag equals the first entry's tag,
	 * then inserts all entries. There is no update step, so an entry with a different tag whose
	 * time already exists keeps the stored status.
	 */
	public void insertSleepDataDayTag(LongSparseArray<Integer> data) {
		L.i(TAG, "insertSleepDataDayTag " + data.size());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SimpleDateFormat ys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		db.beginTransaction();
		String[] args = new String[4];
		try {
			// Only the first entry's tag is cleared, which assumes the batch belongs to one night.
			// The delete runs inside the same transaction, so a later failure restores the deleted
			// rows.
			String dayTag = sdf.format(data.keyAt(0) - 20 * 3600 * 1000);
			String delTagInTable = "delete  from " + TABLE_BAND_SLEEP + " where tag = " + dayTag;
			db.execSQL(delTagInTable);
			for (int i = 0; i < data.size(); i++) {
				args[0] = String.valueOf(data.valueAt(i));
				args[1] = String.valueOf(data.keyAt(i));
				args[2] = sdf.format(data.keyAt(i) - 20 * 3600 * 1000);
				args[3] = String.valueOf(TimeTools.getWeekByDayTag(args[2]));
				L.i(TAG, data.keyAt(i) + "," + ys.format(data.keyAt(i)) + ", " + args[2] + ", 计步 ：" + args[0]);

				String sql = "INSERT OR IGNORE INTO " + TABLE_BAND_SLEEP + " VALUES (null,?,?,?,?);";
				db.execSQL(sql, args);

			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			L.i(TAG, "Exception :" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same delete-then-insert replacement as insertSleepDataDayTag, taking status and time from
	 * SleepData objects. An empty list makes data.get(0) throw inside the try, so nothing is
	 * deleted or written and only a log line results.
	 */
	public void insertSleepDataByJsonList(List<SleepData> data) {
		L.i(TAG, "insertSleepData " + data.size());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SimpleDateFormat ys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		db.beginTransaction();
		String[] args = new String[4];
		try {
			String dayTag = sdf.format(data.get(0).getTime() - 20 * 3600 * 1000);
			String delTagInTable = "delete  from " + TABLE_BAND_SLEEP + " where tag = " + dayTag;
			db.execSQL(delTagInTable);
			for (int i = 0; i < data.size(); i++) {
				SleepData sleepData = data.get(i);
				args[0] = String.valueOf(sleepData.getSleepData());
				args[1] = String.valueOf(sleepData.getTime());
				args[2] = sdf.format(sleepData.getTime() - 20 * 3600 * 1000);
				args[3] = String.valueOf(TimeTools.getWeekByDayTag(args[2]));
				L.i(TAG, sleepData.getTime() + "," + ys.format(sleepData.getTime()) + ", " + args[2] + ", 计步 ：" + args[0]);

				String sql = "INSERT OR IGNORE INTO " + TABLE_BAND_SLEEP + " VALUES (null,?,?,?,?);";
				db.execSQL(sql, args);

			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			L.i(TAG, "Exception :" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the sleep samples stored under one night tag as time to status, or null if there are
	 * none. Column 1 is status and column 2 is time, following the table layout.
	 */
	public LongSparseArray<Integer> querySleepHistoryByTag(String tag) {
		L.i(TAG, "querySleepHistoryByTag " + tag);

		LongSparseArray<Integer> lsa = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_SLEEP + " where tag = ? order by time desc", new String[] { tag });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
			if (cursor.getCount() > 0) {
				lsa = new LongSparseArray<Integer>();
				cursor.moveToFirst();
				do {
					// Rows arrive newest first. LongSparseArray.append falls back to a sorted put
					// when a key is not above the last one, so the array still ends in ascending
					// time order.
					lsa.append(cursor.getLong(2), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// Closing the helper's database is harmless here because the next getReadableDatabase or
		// getWritableDatabase call reopens it.
		db.close();
		return lsa;
	}

	/**
	 * 使用已存在的数据库文件查询
	 */
	public LongSparseArray<Integer> querySleepHistoryByTagOpenExistDbFile(String tag) {
		// Runs the same tag query against a separate database file at a fixed external-storage
		// path. The file is opened directly, not through the helper, so the helper's onCreate
		// schema never applies to it.
		L.i(TAG, "querySleepHistoryByTagOpenExistDbFile " + tag);
		// This local path shadows the static DATABASE_PATH, so this method reads a different file
		// from querySleepHistoryByTagUseExistDatabase.
		String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/13900000000.db";

		LongSparseArray<Integer> lsa = null;
		// openOrCreateDatabase creates a new empty file when none exists at the path.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH, null);

		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_SLEEP + " where tag = ? order by time desc", new String[] { tag });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
			if (cursor.getCount() > 0) {
				lsa = new LongSparseArray<Integer>();
				cursor.moveToFirst();
				do {
					lsa.append(cursor.getLong(2), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return lsa;
	}

	/**
	 * Returns every stored sleep sample as time to status, or null for an empty table. Each row is
	 * also logged with its formatted time and column 3, the night tag.
	 */
	public LongSparseArray<Integer> querySleepHistory() {
		SimpleDateFormat ys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		LongSparseArray<Integer> lsa = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_SLEEP + " order by time desc", null);
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
			if (cursor.getCount() > 0) {
				lsa = new LongSparseArray<Integer>();
				cursor.moveToFirst();
				do {
					lsa.append(cursor.getLong(2), cursor.getInt(1));
					long timeValue = cursor.getLong(2);
					L.i(TAG, timeValue + "," + ys.format(timeValue) + ", " + cursor.getInt(3));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return lsa;
	}

	/**
	 * Unlike querySleepHistoryByTag, this selects by raw time rather than by the stored tag, so
	 * the 20-hour shift used when writing plays no part. Example: if the tag converts to T
	 * milliseconds, rows with time from T through T + 86,399,999 are returned, one day minus one
	 * millisecond.
	 */
	public LongSparseArray<Integer> querySleepDetailByTag(String tag) {
		L.i(TAG, "querySleepHistoryByTag " + tag);
		LongSparseArray<Integer> lsa = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long startTime = TimeTools.getTimeMillisByDayTag(tag);
		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_SLEEP + " where time between ?  and ? order by time desc",
				new String[] { String.valueOf(startTime), String.valueOf(startTime + 24 * 3600 * 1000 - 1) });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
			if (cursor.getCount() > 0) {
				lsa = new LongSparseArray<Integer>();
				cursor.moveToFirst();
				do {
					lsa.append(cursor.getLong(2), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return lsa;
	}

	/**
	 * 使用已存在的数据库文件查询
	 */
	public LongSparseArray<Integer> querySleepHistoryByTagUseExistDatabase(String tag) {
		// Same tag query, without ordering, against the file at DATABASE_PATH opened directly.
		L.i(TAG, "querySleepHistoryByTagUseExistDatabase " + tag);
		LongSparseArray<Integer> lsa = null;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE_PATH, null);

		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_SLEEP + " where tag = ? ", new String[] { tag });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
			if (cursor.getCount() > 0) {
				lsa = new LongSparseArray<Integer>();
				cursor.moveToFirst();
				do {
					lsa.append(cursor.getLong(2), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return lsa;
	}

	/**
	 * Reads one row of the sleep day view, where column 0 is tag, 1 is weekTag and 2 to 4 are the
	 * s0, s1 and s2 counts. Returns null when the night has no rows.
	 */
	public SleepChartData querySleepDayValueByTag(String dayTag) {
		SleepChartData data = null;
		L.i(TAG, "querySleepDayValueByTag " + dayTag);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from " + VIEW_BAND_SLEEP_DAY + " where tag = ? ", new String[] { dayTag });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int tag = cursor.getInt(0);
				int s0 = cursor.getInt(2);
				int s1 = cursor.getInt(3);
				int s2 = cursor.getInt(4);
				// The tag is read as an int and turned back into a string for TimeTools; an
				// eight-digit yyyyMMdd value stays far below the int limit.
				data = new SleepChartData(TimeTools.getTimeMillisByDayTag(tag + ""), s0, s1, s2);
				L.i(TAG, data + "");
			}
			cursor.close();
		}
		db.close();
		return data;
	}

	/**
	 * Step samples of one calendar day as time to step count (columns 2 and 1), or null when the
	 * day has none.
	 */
	public LongSparseArray<Integer> queryStepDayTimePart(String dayTag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_STEP + " where  tag = ? order by time desc", new String[] { dayTag });
		if (cursor == null) {
			L.i(TAG, "cousor is null.");
			return null;
		}
		L.i(TAG, "cousor  size = " + cursor.getCount());
		LongSparseArray<Integer> sla = null;
		if (cursor.getCount() > 0) {
			sla = new LongSparseArray<Integer>();
			cursor.moveToFirst();
			do {
				sla.append(cursor.getLong(2), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		return sla;
	}

	/**
	 * Step rows of one day in ascending time, mapping columns _id, step, time, distance and
	 * calorie (indices 0, 1, 2, 5 and 6) into Step objects; null when the day has no rows.
	 */
	public List<Step> querySportDataByDayTag(String dayTag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_BAND_STEP + " where  tag = ? order by time asc", new String[] { dayTag });
		List<Step> sportData = null;
		if (cursor == null) {
			L.i(TAG, "cousor is null.");
		} else {
			L.i(TAG, "cousor  size = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				sportData = new ArrayList<Step>();
				cursor.moveToFirst();
				do {
					sportData.add(new Step(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getFloat(5), cursor.getFloat(6)));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		return sportData;
	}

	/**
	 * One day's totals from the step day view. The Step gets dayTag read as an int, dayStep, the
	 * day time from the tag, dayDistance, dayCalories and totalNum. Returns on the first row, and
	 * null when no row matches.
	 */
	public Step querySportDayDataByTag(String dayTag) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + VIEW_BAND_STEP_DAY + " where dayTag = ?", new String[] { dayTag });
		if (cursor == null) {
			L.i(TAG, "cousor is null.");
		} else {
			L.i(TAG, "cousor  size = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long dayTime = TimeTools.getTimeMillisByDayTag(cursor.getString(0));
				Step step = new Step(cursor.getInt(0), cursor.getInt(1), dayTime, cursor.getFloat(3), cursor.getFloat(4), cursor.getInt(5));
				return step;
			}
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		return null;
	}

	/**
	 * Per-day step totals between two yyyyMMdd tags inclusive, oldest first. BETWEEN on these
	 * strings works because equal-length date tags sort the same way as the dates.
	 */
	public ArrayList<Step> queryStepDaysPart(String dStart, String dEnd) {
		L.i(TAG, "queryStepDaysPart " + dStart + " , " + dEnd);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + VIEW_BAND_STEP_DAY + " where dayTag between ? and ? order by dayTag asc", new String[] {
				dStart, dEnd });
		ArrayList<Step> sportData = null;
		if (cursor == null) {
			L.i(TAG, "cousor is null.");
		} else {
			L.i(TAG, "cousor  size = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				sportData = new ArrayList<Step>();
				cursor.moveToFirst();
				do {
					long dayTime = TimeTools.getTimeMillisByDayTag(cursor.getString(0));
					sportData.add(new Step(cursor.getInt(0), cursor.getInt(1), dayTime, cursor.getFloat(3), cursor.getFloat(4), cursor.getInt(5)));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		return sportData;
	}

	/**
	 * Maps day tag, as an int, to that day's step total for the inclusive tag range. With no
	 * matching rows this returns an empty array, not null; only a null cursor yields null.
	 */
	public SparseIntArray queryStepDays(String dStart, String dEnd) {
		L.i(TAG, "queryStepDays " + dStart + " , " + dEnd);
		SparseIntArray lsa = new SparseIntArray();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + VIEW_BAND_STEP_DAY + " where dayTag between ? and ? ", new String[] { dStart, dEnd });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "条数据");
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					L.i(TAG, cursor.getInt(0) + "," + cursor.getInt(1));
					lsa.append(cursor.getInt(0), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
			L.i(TAG, "result lines " + lsa.size());
		} else {
			lsa = null;
		}
		return lsa;
	}

	/**
	 * Timestamp variant that first formats both ends with TimeTools.tagFormat. Unlike the string
	 * variant, it returns null when nothing matches.
	 */
	public SparseIntArray queryStepDays(long dStart, long dEnd) {
		String dStartStr = TimeTools.tagFormat.format(dStart);
		String dEndStr = TimeTools.tagFormat.format(dEnd);
		L.i(TAG, "queryStepDays " + dStartStr + " , " + dEndStr);
		SparseIntArray lsa = new SparseIntArray();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + VIEW_BAND_STEP_DAY + " where dayTag between ? and ? ", new String[] { dStartStr, dEndStr });
		if (cursor != null) {
			L.i(TAG, "查询出" + (cursor.getCount()) + "条数据");
		}
		if (cursor == null || cursor.getCount() <= 0) {
			lsa = null;
			return lsa;
		}
		cursor.moveToFirst();
		do {
			L.i(TAG, cursor.getInt(0) + "," + cursor.getInt(1));
			lsa.append(cursor.getInt(0), cursor.getInt(1));
		} while (cursor.moveToNext());
		cursor.close();
		db.close();
		L.i(TAG, "result lines " + lsa.size());
		return lsa;
	}

	/**
	 * Weekly totals: per weekTag between the weeks of dStart and dEnd, it sums steps, distance,
	 * calories and active-interval counts from the day view. Each Step holds the week tag, the
	 * week's time from TimeTools and the sums; null when no week has data.
	 */
	public ArrayList<Step> queryWeekStepDataList(long dStart, long dEnd) {
		L.i(TAG,
				"queryWeekStepDataList " + dStart + " , " + dEnd + ", " + TimeUtils.sdf_ymdhmsS.format(dStart) + " - " + TimeUtils.sdf_ymdhmsS.format(dEnd));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select weekTag,sum(dayStep) ,sum(dayDistance), sum(dayCalories) , sum(totalNum) from " + VIEW_BAND_STEP_DAY
				+ " where weekTag between ? and ?  group by weekTag ", new String[] { TimeTools.getWeekByTime(dStart) + "",
				TimeTools.getWeekByTime(dEnd) + "" });
		L.i(TAG, "wStart = " + TimeTools.getWeekByTime(dStart) + ", wEnd = " + TimeTools.getWeekByTime(dEnd));
		if (cursor == null) {
			L.w(TAG, "queryWeekStepDataList err. cursor is null.");
			return null;
		}
		int count = cursor.getCount();
		L.i(TAG, "查询出" + count + "lines.");
		ArrayList<Step> list = null;
		if (count > 0) {
			list = new ArrayList<Step>();
			cursor.moveToFirst();
			do {
				int weekTag = cursor.getInt(0);
				int weekStep = cursor.getInt(1);
				float weekDistance = cursor.getFloat(2);
				float weekCalories = cursor.getFloat(3);
				int weekTotalNum = cursor.getInt(4);
				long timeMillisByWeekTag = TimeTools.getTimeMillisByWeekTag(weekTag);
				L.i(TAG, TimeUtils.sdf_ymdhmsS.format(timeMillisByWeekTag) + ",week " + weekTag + ", " + weekStep);
				list.add(new Step(weekTag, weekStep, timeMillisByWeekTag, weekDistance, weekCalories, weekTotalNum));
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * Weekly step sums keyed by the week's time in milliseconds from
	 * TimeTools.getTimeMillisByWeekTag, covering the weeks of dStart through dEnd; null when none.
	 */
	public LongSparseArray<Integer> queryStepWeekDataByTag(long dStart, long dEnd) {
		L.i(TAG,
				"queryStepWeekDataByTag " + dStart + " , " + dEnd + ", " + TimeUtils.sdf_ymdhmsS.format(dStart) + " - " + TimeUtils.sdf_ymdhmsS.format(dEnd));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select weekTag,sum(dayStep) from " + VIEW_BAND_STEP_DAY + " where weekTag between ? and ?  group by weekTag ",
				new String[] { TimeTools.getWeekByTime(dStart) + "", TimeTools.getWeekByTime(dEnd) + "" });
		L.i(TAG, "wStart = " + TimeTools.getWeekByTime(dStart) + ", wEnd = " + TimeTools.getWeekByTime(dEnd));
		if (cursor == null) {
			L.w(TAG, "queryStepWeekDataByTag err. cursor is null.");
			return null;
		}
		L.i(TAG, "查询出" + (cursor.getCount()) + "lines.");
		LongSparseArray<Integer> sia = null;
		if (cursor != null && cursor.getCount() > 0) {
			sia = new LongSparseArray<Integer>();
			L.i(TAG, "result " + cursor.getCount() + " lines.");
			cursor.moveToFirst();
			do {
				int week = cursor.getInt(0);
				int step = cursor.getInt(1);
				long timeMillisByWeekTag = TimeTools.getTimeMillisByWeekTag(week);
				L.i(TAG, TimeUtils.sdf_ymdhmsS.format(timeMillisByWeekTag) + ",week " + week + ", " + step);
				sia.append(timeMillisByWeekTag, step);
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
		}
		return sia;
	}

	/**
	 * Per-night sleep counts for day tags from dStart to dEnd, keyed by the tag as an int in
	 * ascending order; null when none. Both bounds pass through TimeTools.getDayTag unshifted.
	 */
	public SparseArray<SleepChartData> querySleepDayPart(long dStart, long dEnd) {
		L.i(TAG, "querySleepDays " + sdf.format(dStart) + "-" + sdf.format(dEnd));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select tag,s0,s1,s2 from " + VIEW_BAND_SLEEP_DAY + " where tag between ? and ? order by tag asc", new String[] {
				TimeTools.getDayTag(dStart), TimeTools.getDayTag(dEnd) });
		SparseArray<SleepChartData> sleepData = null;
		if (cursor != null) {
			L.i(TAG, "result " + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				sleepData = new SparseArray<SleepChartData>();
				cursor.moveToFirst();
				do {
					int tag = cursor.getInt(0);
					int s0 = cursor.getInt(1);
					int s1 = cursor.getInt(2);
					int s2 = cursor.getInt(3);
					sleepData.append(tag, new SleepChartData(TimeTools.getTimeMillisByDayTag(tag + ""), s0, s1, s2));
				} while (cursor.moveToNext());
				cursor.close();
			}
			db.close();
		}
		return sleepData;
	}

	/**
	 * Same query as querySleepDayPart but keyed by the tag string in a HashMap, so iteration order
	 * is not tag order.
	 */
	public Map<String, SleepChartData> querySleepDays(long dStart, long dEnd) {
		L.i(TAG, "querySleepDays " + sdf.format(dStart) + "-" + sdf.format(dEnd));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select tag,s0,s1,s2 from " + VIEW_BAND_SLEEP_DAY + " where tag between ? and ? order by tag", new String[] {
				TimeTools.getDayTag(dStart), TimeTools.getDayTag(dEnd) });
		Map<String, SleepChartData> sleepData = null;
		if (cursor != null) {
			L.i(TAG, "result " + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				sleepData = new HashMap<String, SleepChartData>();
				cursor.moveToFirst();
				do {
					String tag = cursor.getString(0);
					int s0 = cursor.getInt(1);
					int s1 = cursor.getInt(2);
					int s2 = cursor.getInt(3);
					sleepData.put(tag, new SleepChartData(TimeTools.getTimeMillisByDayTag(tag), s0, s1, s2));
				} while (cursor.moveToNext());
				cursor.close();
			}
			db.close();
		}
		return sleepData;
	}

	/**
	 * Sums s0, s1 and s2 per week tag over the weeks of dStart through dEnd. Results are keyed by
	 * week tag, with each SleepChartData carrying the week's time; null when none.
	 */
	public Map<Integer, SleepChartData> querySleepWeekPart(long dStart, long dEnd) {
		L.i(TAG, "querySleepWeekPart " + TimeUtils.sdf_ymdhmsS.format(dStart) + " , " + TimeUtils.sdf_ymdhmsS.format(dEnd));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select weekTag,sum(s0),sum(s1),sum(s2) from " + VIEW_BAND_SLEEP_DAY
				+ " where weekTag between ? and ?  group by weekTag order by tag",
				new String[] { TimeTools.getWeekByTime(dStart) + "", TimeTools.getWeekByTime(dEnd) + "" });
		Map<Integer, SleepChartData> sleepData = null;
		if (cursor != null) {
			L.i(TAG, "result " + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				sleepData = new HashMap<Integer, SleepChartData>();
				cursor.moveToFirst();
				do {
					int week = cursor.getInt(0);
					int s0 = cursor.getInt(1);
					int s1 = cursor.getInt(2);
					int s2 = cursor.getInt(3);
					long timeMillisByWeekTag = TimeTools.getTimeMillisByWeekTag(week);
					L.i(TAG, TimeUtils.sdf_ymdhmsS.format(timeMillisByWeekTag) + "");
					sleepData.put(week, new SleepChartData(timeMillisByWeekTag, s0, s1, s2));
				} while (cursor.moveToNext());
				cursor.close();
			}
			db.close();
		}
		return sleepData;
	}

	/**
	 * Same weekly sums as querySleepWeekPart, returned as a list in the order the query yields
	 * rows.
	 */
	public List<SleepChartData> querySleepWeekDataByTag(long dStart, long dEnd) {
		L.i(TAG, "querySleepWeekDataByTag " + dStart + " , " + dEnd);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select weekTag,sum(s0),sum(s1),sum(s2) from " + VIEW_BAND_SLEEP_DAY
				+ " where weekTag between ? and ?  group by weekTag order by tag",
				new String[] { TimeTools.getWeekByTime(dStart) + "", TimeTools.getWeekByTime(dEnd) + "" });
		List<SleepChartData> sleepData = null;
		if (cursor != null) {
			L.i(TAG, "result " + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				sleepData = new ArrayList<SleepChartData>();
				cursor.moveToFirst();
				do {
					int week = cursor.getInt(0);
					int s0 = cursor.getInt(1);
					int s1 = cursor.getInt(2);
					int s2 = cursor.getInt(3);
					long timeMillisByWeekTag = TimeTools.getTimeMillisByWeekTag(week);
					L.i(TAG, TimeUtils.sdf_ymdhmsS.format(timeMillisByWeekTag) + "");
					sleepData.add(new SleepChartData(timeMillisByWeekTag, s0, s1, s2));
				} while (cursor.moveToNext());
				cursor.close();
			}
			db.close();
		}
		return sleepData;
	}

	/**
	 * Walks seven-day windows from dStart, summing dayStep for tags from one day after each
	 * window's start through seven days after it, keyed by start plus one day. The body runs at
	 * least once, even when dStart is already at or past dEnd. Example: dStart at D, dEnd at D +
	 * 14 days gives windows D+1..D+7 and D+8..D+14, then stops.
	 */
	public LongSparseArray<Integer> queryStepWeekData(long dStart, long dEnd) {
		L.i(TAG, "queryStepWeekData " + dStart + " , " + dEnd);
		LongSparseArray<Integer> sia = new LongSparseArray<Integer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		for (;;) {
			long wStart = dStart;
			// 7 * 24 * 3600 * 1000 is 604,800,000, computed in int and still below the int limit
			// before it is added to the long.
			long wEnd = dStart + 7 * 24 * 3600 * 1000;
			L.i(TAG, sdf.format(wStart + 24 * 3600 * 1000) + "-" + sdf.format(wEnd));
			Cursor cursor = db.rawQuery("select sum(dayStep) from " + VIEW_BAND_STEP_DAY + " where dayTag between ? and ? ",
					new String[] { sdf.format(wStart + 24 * 3600 * 1000), sdf.format(wEnd) });
			if (cursor != null) {
				L.i(TAG, "有查询结果" + cursor.getCount() + " lines.");
				// An aggregate without GROUP BY returns one row even for a week with no data, its
				// sum being NULL, so each window reaches this branch.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					L.i(TAG, "cursor.moveToFirst()");
					int result = cursor.getInt(0);
					L.i(TAG, result + "");
					sia.append(wStart + 24 * 3600 * 1000, result);
				}
				cursor.close();
			} else {
				L.i(TAG, "查询结果为null。");
			}
			dStart = wEnd;
			if (dStart >= dEnd) {
				break;
			}
		}
		db.close();
		return sia;
	}

	/**
	 * Earliest day tag in the step view. min() over no rows still yields one row holding NULL,
	 * read here as a null string, so the fallback below gives today's tag.
	 */
	public String getMinTag() {
		L.i(TAG, "getMinTag");
		String tag = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select min(dayTag) from " + VIEW_BAND_STEP_DAY, null);
		if (cursor != null) {
			L.i(TAG, "有查询结果" + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				tag = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		if (tag == null) {
			tag = sdf.format(System.currentTimeMillis());
		}
		L.i(TAG, tag + "");
		return tag;
	}

	/**
	 * Latest step day tag, falling back to today's tag when the view is empty.
	 */
	public String getLastStepDayTag() {
		L.i(TAG, "getLastStepDayTag");
		String tag = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select max(dayTag) from " + VIEW_BAND_STEP_DAY, null);
		if (cursor != null) {
			L.i(TAG, "有查询结果" + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				tag = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		if (tag == null) {
			tag = sdf.format(System.currentTimeMillis());
		}
		L.i(TAG, tag + "");
		return tag;
	}

	/**
	 * Latest night tag in the sleep day view, falling back to today's tag.
	 */
	public String getLastSleepDayTag() {
		L.i(TAG, "getLastSleepDayTag");
		String tag = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select max(tag) from " + VIEW_BAND_SLEEP_DAY, null);
		if (cursor != null) {
			L.i(TAG, "有查询结果" + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				tag = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		if (tag == null) {
			tag = sdf.format(System.currentTimeMillis());
		}
		L.i(TAG, tag + "");
		return tag;
	}

	/**
	 * Earliest night tag in the sleep day view, falling back to today's tag.
	 */
	public String getSleepMinTag() {
		L.i(TAG, "getMinTag");
		String tag = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select min(tag) from " + VIEW_BAND_SLEEP_DAY, null);
		if (cursor != null) {
			L.i(TAG, "有查询结果" + cursor.getCount() + " lines.");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				tag = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		if (tag == null) {
			tag = sdf.format(System.currentTimeMillis());
		}
		L.i(TAG, tag + "");
		return tag;
	}

	/**
	 * Earliest week tag in the step view, converted to the yyyyMMdd tag of that week's time. A
	 * value below 1, including the -1 kept when no row is read, falls back to today's tag.
	 */
	public String getMinWeekTag() {
		L.i(TAG, "getMinTag");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select min(weekTag) from " + VIEW_BAND_STEP_DAY, null);
		int min = -1;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				min = cursor.getInt(0);
				L.i(TAG, "有查询结果  " + min);
			}
			cursor.close();
		}
		db.close();
		String tag;
		if (min < 1) {
			tag = sdf.format(System.currentTimeMillis());
		} else {
			tag = sdf.format(TimeTools.getTimeMillisByWeekTag(min));
		}
		L.i(TAG, tag);
		return tag;
	}

	/**
	 * Same as getMinWeekTag but over the sleep day view's week tags.
	 */
	public String getSleepMinWeekTag() {
		L.i(TAG, "getMinTag");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select min(weekTag) from " + VIEW_BAND_SLEEP_DAY, null);
		int min = -1;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				min = cursor.getInt(0);
				L.i(TAG, "有查询结果  " + min);
			}
			cursor.close();
		}
		db.close();
		String tag;
		if (min < 1) {
			tag = sdf.format(System.currentTimeMillis());
		} else {
			tag = sdf.format(TimeTools.getTimeMillisByWeekTag(min));
		}
		L.i(TAG, tag);
		return tag;
	}

	/**
	 * Opens the database named after the current user and builds the schema the first time that
	 * database is created.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// The user id becomes the database name, so each user gets a separate database; the
			// name is fixed when this helper is built.
			super(context, BraceletUtils.lenovoid + "", null, VERSION);
			L.i(TAG, "create instance for user " + BraceletUtils.lenovoid);
		}

		/**
		 * Creates both tables, each with a unique index on time, which the insert-or-ignore
		 * upserts depend on, then the two day views. Columns declared verchar get TEXT affinity in
		 * SQLite, so time and tag compare as text; values with equal digit counts still order the
		 * same as their numbers.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String csSql = "CREATE TABLE " + TABLE_BAND_STEP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "step int,time verchar(20) DEFAULT NULL,tag verchar(20) DEFAULT NULL,weekTag verchar(20) DEFAULT NULL,"
					+ "distance REAL,calorie REAL);";
			db.execSQL(csSql);
			// Without this index INSERT OR IGNORE would never conflict, and every write would add
			// a new row.
			String cs2Sql = "create unique index unique_index_step_time on " + TABLE_BAND_STEP + "(time);";
			db.execSQL(cs2Sql);

			String sleepSql = "CREATE TABLE " + TABLE_BAND_SLEEP
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, status int,time verchar(20) DEFAULT NULL,"
					+ "tag verchar(20) DEFAULT NUL,weekTag verchar(20) DEFAULT NULL);";
			db.execSQL(sleepSql);
			String sleepSql2 = "create unique index unique_index_sleep_time on " + TABLE_BAND_SLEEP + "(time);";
			db.execSQL(sleepSql2);

			// Step day view, one row per tag, with columns dayTag, dayStep, weekTag, dayDistance,
			// dayCalories and totalNum. totalNum counts intervals whose step is above zero,
			// because CASE yields NULL otherwise and count skips NULLs. Readers fetch these
			// columns by position, so their order must stay as is.
			String step_day_view = "create view " + VIEW_BAND_STEP_DAY + " as select tag as dayTag,sum(step) as dayStep,weekTag "
					+ ",sum(distance) as dayDistance,sum(calorie) as dayCalories,count(case when step > 0 then step end) "
					+ "as totalNum from  " + TABLE_BAND_STEP + " group by tag";
			db.execSQL(step_day_view);

			// Status bands for the sleep view: 1 to 9 counts as s0, 10 to 49 as s1 and above 49 as
			// s2, while 0 and negative statuses fall in none. Example: statuses 5, 30, 60 and 0 in
			// one night give s0 = 1, s1 = 1, s2 = 1.
			int type1Max = 9;
			int type2Max = 49;
			String sleep_day_view = "create view " + VIEW_BAND_SLEEP_DAY + " as select tag,weekTag, count(case when status<=" + type1Max
					+ " and status> 0 then status end) as s0, " + "count(case when status<=" + type2Max + " and status>" + type1Max
					+ " then status end) as s1, count(case when status>" + type2Max + " then status end) as s2" + " from " + TABLE_BAND_SLEEP
					+ " group by tag";
			db.execSQL(sleep_day_view);
		}

		/**
		 * Empty, so moving from an older version changes nothing in the stored schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
