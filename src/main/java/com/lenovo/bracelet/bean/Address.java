/*
 * Plain mutable holder for one location fix and its place names. Every field has a setter, but
 * only latitude, longitude, city and district can be read back one by one. Accuracy, provider,
 * time, cityCode, desc, province and adCode appear only in toString, which lists all eleven fields
 * for logging.
 */
package com.lenovo.bracelet.bean;

/**
 * A located position with its place names, as LocationNetwork hands it on.
 */
public class Address {
    /**
     * Coordinates default to 0.0 until set, so an Address that was never filled reads as 0,0
     * instead of failing.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private String provider;
    private long time;
    private String cityCode;
    private String desc;
    private String province;
    private String city;
    private String district;
    private String adCode;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    /**
     * Unset fields print as 0, 0.0 or null, which makes a half-filled Address visible in a log
     * line.
     */
    @Override
    public String toString() {
        return "Address [latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
                + ", provider=" + provider + ", time=" + time + ", cityCode=" + cityCode + ", desc=" + desc
                + ", province=" + province + ", city=" + city + ", district=" + district + ", adCode=" + adCode + "]";
    }
}
