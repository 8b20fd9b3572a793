/*
 * Base for one weather report: current temperature in both scales, the day's high and low in
 * Celsius, a weather type code, PM2.5 and an air-quality value. Subclasses encode these through
 * getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * No constructor is declared, so every field starts at 0 until its setter is called.
 */
public abstract class IWeatherData {
    int celsiusTHighInDay;
    int celsiusTLowInDay;
    int weatherType;
    /**
     * Fahrenheit and Celsius are stored independently, and no setter converts one into the other,
     * so callers must keep the two consistent.
     */
    int fahrenheitTemp;
    int celsiusTemp;
    int pm25;
    int airQuality;
    public int getCelsiusTHighInDay() {
        return celsiusTHighInDay;
    }
    public void setCelsiusTHighInDay(int celsiusTHighInDay) {
        this.celsiusTHighInDay = celsiusTHighInDay;
    }
    public int getCelsiusTLowInDay() {
        return celsiusTLowInDay;
    }
    public void setCelsiusTLowInDay(int celsiusTLowInDay) {
        this.celsiusTLowInDay = celsiusTLowInDay;
    }
    public int getWeatherType() {
        return weatherType;
    }
    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }
    public int getFahrenheitTemp() {
        return fahrenheitTemp;
    }
    public void setFahrenheitTemp(int fahrenheitTemp) {
        this.fahrenheitTemp = fahrenheitTemp;
    }
    public int getCelsiusTemp() {
        return celsiusTemp;
    }
    public void setCelsiusTemp(int celsiusTemp) {
        this.celsiusTemp = celsiusTemp;
    }
    public int getPm25() {
        return pm25;
    }
    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }
    public int getAirQuality() {
        return airQuality;
    }
    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    /**
     * Each subclass decides which of these fields go into the returned array and in what order.
     */
    public abstract byte[] getBytes();
}
