/*
 * Holds the table and column names shared by the step and sleep stores as fields of one lazily
 * created singleton, and builds or drops the schema from those names. CreatTables issues one
 * CREATE TABLE IF NOT EXISTS per table, so repeated calls leave existing tables and rows alone.
 * DropAllTable and DropTable remove tables by name on the SQLiteDatabase the caller passes.
 */
package com.lenovo.vb10sdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.lenovo.vb10sdk.utils.LogSDK;

public class TableUtil {
	/**
	 * Singleton slot, filled by getInstance and reset by clear().
	 */
	private static TableUtil tableUtil = null;

	private TableUtil() {
		super();
	}

	/**
	 * Synchronized so concurrent first calls still share one object; the step and sleep stores
	 * fetch it in their constructors.
	 */
	public static synchronized TableUtil getInstance() {
		if (tableUtil == null) {
			tableUtil = new TableUtil();
		}
		return tableUtil;
	}

	public String UPDATE_FLAG = "flag";

	// the table of steps
	public String TABLE_STEP_DATE = "t_steps";
	/**
	 * Several tables reuse the same column names (mac, date, form), so SQL built from either
	 * table's constants names the same columns.
	 */
	public String STEPS_MAC = "mac";
	/**
	 * Holds the record's time as a long; inserts and deletes in the stores key rows on it.
	 */
	public String STEPS_DATE = "date";
	public String STEPS_FORM_DATE = "form";
	public String STEPS_STEPS = "steps";

	// the table of sleeps
	public String TABLE_SLEEP_DATE = "t_sleeps";
	public String SLEEP_FORM_DATE = "form";
	public String SLEEP_MAC = "mac";
	public String SLEEP_DATE = "date";
	public String SLEEP_SLEEPS = "sleeps";
	public String SLEEP_TYPE = "type";

	// the table of today sleeps
	public String TABLE_TODAY_SLEEP_DATE = "t_today_sleeps";
	public String TODAY_SLEEP_FORM_DATE = "form";
	public String TODAY_SLEEP_MAC = "mac";
	public String TODAY_SLEEP_DATE = "date";
	public String TODAY_SLEEP_SLEEPS = "sleeps";
	public String TODAY_SLEEP_TYPE = "type";


	// the table of device info
	public String TABLE_DEVICE_INFO = "t_device";
	public String DEVICE_SOFT_VERSION = "softversion";
	public String DEVICE_BT_VERSION = "btversion";
	public String DEVICE_POWER = "power";
	public String DEVICE_MAC = "mac";
	
	//the table of upgrade
	public String TABLE_UPGRADE_RESULT = "t_upgrade_result";
	public String UPGRADE_APP_VERSION = "appVersion";
	public String UPGRADE_PHONE_TYPE = "phoneType";
	public String UPGRADE_TYPE = "upgradeType";
	public String UPGRADE_SOURCE_VERSION = "sourceVersion";
	/**
	 * Queries should go through this constant, because the stored column name is exactly the
	 * string given here.
	 */
	public String UPGRADE_TARGET_VERSION = "tagetVersion";
	public String UPGRADE_RESULT = "result";
	public String UPGRADE_RESULT_INFO = "resultInfo";
	public String UPGRADE_DEVICE_MAC = "mac";

	/**
	 * Only logs when db is null; otherwise runs five CREATE statements in order.
	 */
	public void CreatTables(SQLiteDatabase db) {
		if (null == db) {
			LogSDK.d("TableUtil","creat tables fail , the db is null");
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLE_STEP_DATE).append("(")
			.append(STEPS_MAC).append(" VARCHAR(17), ")
			.append(SLEEP_FORM_DATE).append(" VARCHAR(10), ")
			.append(STEPS_DATE).append(" LONG, ")
			.append(STEPS_STEPS).append(" INT")
			.append(");");
			db.execSQL(builder.toString());

			StringBuilder sleeps = new StringBuilder();
			sleeps.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLE_SLEEP_DATE).append("(")
			.append(SLEEP_MAC).append(" VARCHAR(17), ")
			.append(SLEEP_FORM_DATE).append(" VARCHAR(10), ")
			.append(SLEEP_DATE).append(" LONG, ")
			.append(SLEEP_TYPE).append(" INT, ")
			.append(SLEEP_SLEEPS).append(" INT")
			.append(");");
			db.execSQL(sleeps.toString());

			StringBuilder todaysleeps = new StringBuilder();
			// Same layout as the sleeps table, under its own table name.
			todaysleeps.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLE_TODAY_SLEEP_DATE).append("(")
			.append(TODAY_SLEEP_MAC).append(" VARCHAR(17), ")
			.append(TODAY_SLEEP_FORM_DATE).append(" VARCHAR(10), ")
			.append(TODAY_SLEEP_DATE).append(" LONG, ")
			.append(TODAY_SLEEP_TYPE).append(" INT, ")
			.append(TODAY_SLEEP_SLEEPS).append(" INT")
			.append(");");
			db.execSQL(todaysleeps.toString());
			
			StringBuilder device = new StringBuilder();
			device.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLE_DEVICE_INFO).append("(")
			.append(DEVICE_BT_VERSION).append(" VARCHAR(30), ")
			.append(DEVICE_MAC).append("  VARCHAR(17), ")
			.append(DEVICE_SOFT_VERSION).append(" VARCHAR(30)")
			.append(");");
			db.execSQL(device.toString());
			
			StringBuilder upgrade = new StringBuilder();
			upgrade.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLE_UPGRADE_RESULT).append("(")
			.append(UPGRADE_APP_VERSION).append(" VARCHAR(30), ")
			.append(UPGRADE_DEVICE_MAC).append(" VARCHAR(30), ")
			.append(UPGRADE_PHONE_TYPE).append(" VARCHAR(30), ")
			.append(UPGRADE_RESULT).append(" VARCHAR(30), ")
			.append(UPGRADE_RESULT_INFO).append(" VARCHAR(200), ")
			.append(UPGRADE_SOURCE_VERSION).append(" VARCHAR(30), ")
			.append(UPGRADE_TARGET_VERSION).append(" VARCHAR(30), ")
			.append(UPGRADE_TYPE).append(" VARCHAR(30)")
			.append(");");
			db.execSQL(upgrade.toString());
		}
	}

	/**
	 * Drops four tables: sleeps, steps, device and upgrade. An exception from one drop skips the
	 * remaining drops and is swallowed, so the method does not throw.
	 */
	public void DropAllTable(SQLiteDatabase db) {
		if (null == db) {
			LogSDK.d("TableUtil","drop tables fail , the db is null");
		} else {
			try {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_SLEEP_DATE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STEP_DATE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE_INFO);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPGRADE_RESULT);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The table name is joined into the statement as given; a null db or null name only logs.
	 */
	public void DropTable(SQLiteDatabase db, String table) {
		if (null != db && table != null) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		} else {
			LogSDK.d("TableUtil","drop tables fail , the db or table name is null");
		}
	}


	/**
	 * Resets the singleton. Stores that already hold a TableUtil keep it, and a later getInstance
	 * returns a new object with the default names.
	 */
	public void clear() {
		tableUtil = null;
	}

}
