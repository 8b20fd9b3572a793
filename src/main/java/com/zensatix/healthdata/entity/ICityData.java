/*
 * Holds a settable city name for subclasses, which turn it into bytes through getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for the city shown with the weather. The name reads null until set; the English form
 * has no setter, so getCity_en() is always null.
 */
public abstract class ICityData {
    /**
     * Package-private, so subclasses in this package can read it directly.
     */
    String city;
    String city_en;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_en() {
        return city_en;
    }

    public abstract byte[] getBytes();
}
