// Stand-in for the AMap location SDK 1.x (com.amap.api.location; the AMap packages that Maven Central
// serves have no LocationManagerProxy): a fix with the place names that Android's Geocoder finds for it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private String province;
    private String city;
    private String district;
    private String adCode;

    public AMapLocation(Location location, Address address) {
        super(location);
        if (address != null) {
            province = address.getAdminArea();
            // The app cuts the district's last character whenever it has a city, so city and
            // district come only together; without a district both stay null.
            if (address.getSubLocality() != null && !address.getSubLocality().isEmpty()) {
                city = address.getLocality();
                district = address.getSubLocality();
            }
            adCode = address.getPostalCode();
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }
}
