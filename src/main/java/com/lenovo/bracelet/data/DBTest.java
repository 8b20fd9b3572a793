/*
 * Exercises BrandDB by inserting generated step and sleep samples keyed by millisecond timestamps
 * and then running its query methods, logging the results without asserting. The generated data is
 * placed relative to the current time, while several queries use fixed day tags. Under the JUnit 3
 * runner only methods named test* run automatically, which here is only testAreaPicker; the others
 * must be invoked by name.
 */
package com.lenovo.bracelet.data;

import android.support.v4.util.LongSparseArray;
import android.test.AndroidTestCase;
import android.util.Log;

import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DBTest extends AndroidTestCase {

	private static final long DAY = 24 * 3600 * 1000;
	private static final long HOUR = 3600 * 1000;
	/**
	 * Three minutes, the spacing between generated step samples.
	 */
	private static final long T3 = 180 * 1000;

	private static final String TAG = "DBTest";

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void addStepHistory() {
		long start = System.currentTimeMillis();
		BrandDB db = new BrandDB(getContext());
		Random mRand = new Random();
		LongSparseArray<Integer> data = new LongSparseArray<Integer>();

		// Integer division drops the remainder, so this is the most recent UTC midnight.
		long today = System.currentTimeMillis() / DAY * DAY;

		for (int j = 0; j < 50; j++) {
			// j = 0 gives 50 days before today and j = 49 gives yesterday, each starting at 05:00
			// UTC.
			long time = today - (50 - j) * DAY + 5 * HOUR;

			// 300 samples × 3 minutes cover 15 hours, 05:00 to 19:57, so 50 days yield 15000
			// entries of 0 to 299 steps.
			for (int i = 0; i < 300; i++) {

				data.put(time + i * T3, mRand.nextInt(300));
			}
		}

		L.d(TAG, "addStepHistory  ,create data use "
				+ (System.currentTimeMillis() - start) + " ms");

		db.insertStepData(data);

		L.d(TAG, "addStepHistory  " + data.size() + " lines , use "
				+ (System.currentTimeMillis() - start) + " ms");
	}

	public void queryDayPart() {
		// The UTC midnight is formatted in the default time zone, so the day tags can shift by one
		// near midnight.
		long today = System.currentTimeMillis() / DAY * DAY;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		String dStart = sdf.format(today - 7 * DAY);
		// The end tag is tomorrow, which keeps today inside the queried range.
		String dEnd = sdf.format(today + DAY);
		ArrayList<Step> lst = BrandDB.getInstance(getContext())
				.queryStepDaysPart(dStart, dEnd);

		for (Step step : lst) {
			L.d(TAG, "" + step);
		}
	}

	public void insertSleepData() {
		Random random = new Random();
		// Yesterday's UTC midnight, shifted by subtracting TimeTools.rawOffset.
		long today = (System.currentTimeMillis() / DAY - 1) * DAY
				- TimeTools.rawOffset ;
		int t3 = 3 * 60 * 1000;
		LongSparseArray<Integer> sleeps = new LongSparseArray<Integer>();

		L.i(TAG, "addSleepHistory");

		for (int i = 0; i < 10; i++) {
			// Days 2, 5, 7 and 9 are skipped, so only 6 of the 10 nights get data.
			if (i != 2 && i != 5 && i != 7 && i != 9) {

				// For i = 0 the night starts 8 days before the base at 22:00 on the base's clock.
				// For i = 8 it starts 2 hours before the base.
				long time = today - (8 - i) * DAY - 2 * HOUR;
				L.i(TAG, "sleep start : "
						+ TimeUtils.sdf_ymdhmsS.format(time));

				// 160 samples × 3 minutes span 8 hours, each a random value 0 to 2, giving 960
				// entries in total.
				for (int j = 0; j < 160; j++) {

					sleeps.put(time + j * t3, random.nextInt(3));
				}
			}
		}

		BrandDB.getInstance(getContext()).insertSleepData(sleeps);

		L.i(TAG, "addSleepHistory " + sleeps.size() + " lines");

	}

	public void querySleepHistoryByTag() {
		LongSparseArray<Integer> lsa = BrandDB.getInstance(getContext())
				.querySleepHistoryByTag("20150317");
		long time;
		for (int i = 0; i < lsa.size(); i++) {
			time = lsa.keyAt(i);
			L.i(TAG, time + "," + lsa.valueAt(i) + ", "
					+ TimeUtils.sdf_ymdhmsS.format(time));
		}
	}

	public void queryWeekData() {
		long today = System.currentTimeMillis();
		// Three weeks back. The week values of both ends are logged so the query range can be
		// checked, and the query result itself is discarded.
		long past = today - 21 * DAY;
		L.i(TAG,
				(TimeTools.getWeekByTime(past) + "," + TimeTools
						.getWeekByTime(today)));
		BrandDB.getInstance(getContext())
				.queryStepWeekDataByTag(past, today);
	}

	public void querySleepHistoryByTagUseExistDatabase() {
		LongSparseArray<Integer> lsa = BrandDB.getInstance(getContext())
				.querySleepHistoryByTagUseExistDatabase("20150420");
		long time;
		for (int i = 0; i < lsa.size(); i++) {
			time = lsa.keyAt(i);
			L.i(TAG, time + ", " + lsa.valueAt(i) + ", "
					+ TimeUtils.sdf_ymdhmsS.format(time));
		}
	}

	public void querySportDataByDayTag() {
		long start = System.currentTimeMillis();
		List<Step> list = BrandDB.getInstance(getContext())
				.querySportDataByDayTag(
						TimeTools.getDayTag(System.currentTimeMillis()));

		L.i(TAG, "use " + (System.currentTimeMillis() - start));

		for (Step s : list) {
			L.i(TAG, "" + s);
		}
	}

	public void queryStepDaysPart() {
		long start = System.currentTimeMillis();
		List<Step> lst = BrandDB.getInstance(getContext()).queryStepDaysPart(
				TimeTools.getDayTag(System.currentTimeMillis() - 50 * DAY),
				TimeTools.getDayTag(System.currentTimeMillis()));

		L.i(TAG, "use " + (System.currentTimeMillis() - start));
		if (null != lst)
			for (Step s : lst) {
				L.i(TAG, "" + s);
			}
	}

	public void queryWeekStepDataList() {
		long start = System.currentTimeMillis();
		List<Step> lst = BrandDB.getInstance(getContext())
				.queryWeekStepDataList(
						System.currentTimeMillis() - 35 * DAY,
						System.currentTimeMillis());
		L.i(TAG, "use " + (System.currentTimeMillis() - start));
		if (null != lst)
			for (Step s : lst) {
				L.i(TAG, "" + s);
			}
	}

	public void querySleepDetailByTag() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		LongSparseArray<Integer> lsa = BrandDB.getInstance(getContext())
				.querySleepDetailByTag("20150617");
		// No data for that tag returns quietly instead of failing the test.
		if (lsa == null || lsa.size() <= 0) {

			return;
		}
		long time;
		for (int i = 0; i < lsa.size(); i++) {
			time = lsa.keyAt(i);
			L.i(TAG, time + ", " + lsa.valueAt(i) + ", " + sdf.format(time));
		}
	}

	public void testAreaPicker() {
		String areaid = AreaPicker.getAreaId("浦东新", "上海");
		Log.i(TAG, "areaId = " + areaid);
	}
}
