package com.zensatix.healthdata.entity;

/**
 * Base class for the city shown with the weather. The name and its English form read null until
 * set.
 */
public abstract class ICityData {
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
