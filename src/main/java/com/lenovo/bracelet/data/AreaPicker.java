/*
 * Looks up an area id in an SQLite file under the external storage directory, copying the file
 * from the app's assets the first time it is missing. getAreaId matches namecn by prefix and
 * districtcn, or districtcn alone when areaName is empty. If that returns no rows, it retries with
 * districtcn alone. It returns column 1 of the first row, or null when nothing matches or the
 * asset cannot be opened. Each call opens and closes its own database handle.
 */
package com.lenovo.bracelet.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AreaPicker {
	private static final String TAG = "AreaPicker";

	private static final String TABLE_AREAID = "t_areaid_v";

	/**
	 * 根据城市名，地区名返回区域id
	 * 
	 * @param areaName
	 *            区域中文名
	 * @param districtName
	 *            城市(地级市)中文名
	 * @return 对应的areaId
	 */
	public static String getAreaId(String areaName, String districtName) {

		L.Note(TAG, "getAreaId : areaName = " + areaName
				+ ", districtName = " + districtName);
		String areaId = null;

		String dbf = Environment.getExternalStorageDirectory()+File.separator+"Android/data/com.lenovo.bracelet/files/db";
		File dbPath = new File(dbf,"areaid_v.db");
		// The copy happens only when the file is absent, so a file already on disk is reused as
		// is.
		if (!dbPath.exists()) {
			InputStream in = null;
			try {
				in = VBApp.appContext.getResources().getAssets()
						.open("areaid_v.db");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException from the asset open leaves in null, so this returns null before any
			// database is opened.
			if (in == null) {
				L.Note(TAG, "err . Asset areaid_v.db no find , return .");
				return areaId;
			}
			FileUtils.inputStream2File(in, dbPath);
		}
		L.Note(TAG, "path = "+dbPath);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Cursor cursor;
		// Only areaName gets a trailing %, so ("浦东新", "上海") matches any namecn starting with 浦东新
		// whose districtcn is exactly 上海.
		if (!TextUtils.isEmpty(areaName)) {
			/** 首次查询 **/
			cursor = db.rawQuery("select * from " + TABLE_AREAID
					+ " where  namecn like ? and districtcn like ?", new String[] {
					areaName + "%", districtName });
		} else {
			cursor = db.rawQuery("select * from " + TABLE_AREAID
					+ " where districtcn like ?", new String[] { districtName });
		}

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// Index 1 depends on the table's column order because the query uses select *.
				areaId = cursor.getString(1);
			}
			cursor.close();
		} else {
			/** 二次查询 **/
			L.Note(TAG, "二次查询!!!");
			cursor = db.rawQuery("select * from " + TABLE_AREAID
					+ " where districtcn like ?", new String[] { districtName });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					areaId = cursor.getString(1);
				}
				cursor.close();
			}
		}

		L.Note(TAG, "getAreaId " + areaName + ", AreaId = " + areaId);
		db.close();
		return areaId;
	}
}
