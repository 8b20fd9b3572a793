// Stand-in for the AMap location SDK 1.x (com.amap.api.location; the AMap packages that Maven Central
// serves have no LocationManagerProxy): a LocationListener that also takes AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
