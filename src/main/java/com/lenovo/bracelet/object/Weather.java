/*
 * Stores weather fields as raw strings with getters and setters. It also offers int views of the
 * current, maximum and minimum temperature and of pm25, which parse the stored text again on each
 * call.
 */
package com.lenovo.bracelet.object;

import android.text.TextUtils;

public class Weather {
	private String curCity;// 当前城市
	private String city_en;
	private String pm25;
	private String weatherType;
	private String temp;
	private String tempMax;
	private String tempMin;

	public String getCity_en() {
		return city_en;
	}

	public void setCity_en(String city_en) {
		this.city_en = city_en;
	}

	public String getTempMax() {
		return tempMax;
	}

	/**
	 * Trims and parses tempMax. Null, empty or non-integer text such as "23.5" yields 0, so a real
	 * reading of 0 cannot be told apart from a missing one. For example, " 23 " gives 23.
	 */
	public int getTempMaxInt() {
		int max = 0;
		if (!TextUtils.isEmpty(tempMax)) {
			try {
				max = Integer.parseInt(tempMax.trim());
			} catch (NumberFormatException e) {
			}
		}
		return max;
	}

	public void setTempMax(String tempMax) {
		this.tempMax = tempMax;
	}

	public String getTempMin() {
		return tempMin;
	}

	/**
	 * Applies the same parsing as getTempMaxInt to tempMin, with 0 as the fallback.
	 */
	public int getTempMinInt() {
		int min = 0;
		if (!TextUtils.isEmpty(tempMin)) {
			try {
				min = Integer.parseInt(tempMin.trim());
			} catch (NumberFormatException e) {
			}
		}
		return min;
	}

	public void setTempMin(String tempMin) {
		this.tempMin = tempMin;
	}

	public String getCurCity() {
		return curCity;
	}

	public void setCurCity(String curCity) {
		this.curCity = curCity;
	}

	public String getPm25() {
		return pm25;
	}

	/**
	 * Applies the same rule to pm25: "75" gives 75 and "" gives 0.
	 */
	public int getPm25Int() {
		int pmInt = 0;
		if (!TextUtils.isEmpty(pm25)) {
			try {
				pmInt = Integer.parseInt(pm25.trim());
			} catch (NumberFormatException e) {
			}
		}
		return pmInt;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}

	public String getTemp() {
		return temp;
	}

	/**
	 * Applies the same rule to temp; a negative value such as "-5" parses to -5.
	 */
	public int getTempInt() {
		int tempInt = 0;
		if (!TextUtils.isEmpty(temp)) {
			try {
				tempInt = Integer.parseInt(temp.trim());
			} catch (NumberFormatException e) {
			}
		}
		return tempInt;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	@Override
	public String toString() {
		return "Weather [curCity=" + curCity + ", city_en=" + city_en + ", pm25=" + pm25 + ", weatherType="
				+ weatherType + ", temp=" + temp + ", tempMax=" + tempMax + ", tempMin=" + tempMin + "]";
	}

}
