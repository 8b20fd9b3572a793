/*
 * Requests AMap network ("lbs") location updates and turns the first fix that carries a city into
 * an Address passed to the IAddress callback, after stopping the updates. The object is also a
 * Runnable: startLocation posts it on the main activity's handler as a 30 s timeout, and
 * onLocationChanged cancels that post when a fix arrives. A fix without a city, or a timeout with
 * no fix at all, backdates MainActivity.weatherMessageRefashTime by 15 minutes. The static
 * locationSuccess and locationCount are shared by every instance.
 */
package com.lenovo.bracelet.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.bean.Address;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

/**
 * Class Name: LocationNetwork
 * Description: 网络定位
 */
public class LocationNetwork implements AMapLocationListener, Runnable {

    public static final String TAG = "LocationNetwork";
    /**
     * Nulled by stopLocation and fetched again by startLocation, so one instance can be stopped
     * and started again.
     */
    private LocationManagerProxy aMapLocManager = null;
    private Context context;
    /**
     * Last fix received, stored even when it has no city; run treats null here as a timeout.
     */
    private AMapLocation aMapLocation;
    private IAddress iAddress;

    /**
     * Set true once an Address has been delivered; nothing in this class sets it back to false.
     */
    public static boolean locationSuccess = false;
    // The number of location
    public static int locationCount = 0;

    public LocationNetwork(Context context, IAddress iAddress) {
        L.Note(TAG, "LocationNetworkActivity execute");
        this.context = context;
        aMapLocManager = LocationManagerProxy.getInstance(context);
        this.iAddress = iAddress;
    }

    /**
     * Removes this listener and destroys the proxy, then nulls the field so a second call does
     * nothing and a later startLocation gets a new proxy.
     */
    private void stopLocation() {
        L.Note(TAG, "stopLocation execute");
        if (aMapLocManager != null) {
            L.i("ZHB", "stopLocation execute");
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        aMapLocManager = null;
    }

    public void startLocation() {
        if (context != null) {
            // Pending posts are cancelled before a new request so a restart does not leave an
            // earlier 30 s check queued.
            if (rLocation != null && MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
                MainActivity.mMainActivity.mHandler.removeCallbacks(rLocation);
            }
            if (MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
                MainActivity.mMainActivity.mHandler.removeCallbacks(this);
            }
            L.Note(TAG, "startLocation");
            // Needed after stopLocation has cleared the field.
            if (aMapLocManager == null) {
                aMapLocManager = LocationManagerProxy.getInstance(context);
            }
            // network location updates every 10 s or 10 m; a timeout check runs after 30 s
            aMapLocManager.requestLocationUpdates("lbs", 10000, 10, this);
            locationCount++;
            if (MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
                // Without the main activity or its handler no timeout is posted, and run never
                // fires for this request.
                MainActivity.mMainActivity.mHandler.postDelayed(this, 30000);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        L.Note(TAG, "onLocationChanged execute");
        if (MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
            // A fix has arrived, so the pending timeout is cancelled even if the fix turns out to
            // lack a city.
            MainActivity.mMainActivity.mHandler.removeCallbacks(this);
        }
        if (location != null) {
            aMapLocation = location;
            String cityCode = "";
            String desc = "";
            // With no extras, cityCode and desc stay as empty strings; with extras, a missing key
            // makes getString return null.
            Bundle locBundle = location.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            String locationInfo = "定位成功:(" + location.getLatitude() + "," + location.getLongitude() + ")"
                    + "\n精    度    :" + location.getAccuracy() + "米" + "\n定位方式:" + location.getProvider()
                    + "\n定位时间:" + location.getTime() + "\n城市编码:" + cityCode + "\n位置描述:" + desc + "\n省:"
                    + location.getProvince() + "\n市:" + location.getCity() + "\n区(县):" + location.getDistrict()
                    + "\n区域编码:" + location.getAdCode();
            L.Note(TAG, locationInfo);
            // Updates are left running because stopLocation is not called. The refresh time is set
            // 900000 ms (15 min) in the past, and the log adds 1800000 ms (30 min): at 12:00 the
            // stored value is 11:45 and the logged next time is 12:15.
            if (TextUtils.isEmpty(location.getCity())) {
                L.Note(TAG, "GPS 定位成功, 但没有获取到城市信息, 可能是没有网络 , 顺延下次定位 ");
                MainActivity.weatherMessageRefashTime = System.currentTimeMillis() - 900000L;
                L.Note(
                        TAG,
                        "没有获取到城市信息!!! 设置下次定位时间 "
                                + TimeUtils.sdf_ymdhmsS.format(MainActivity.weatherMessageRefashTime + 1800000L));
            }
            else {
                Address address = new Address();
                address.setLatitude(location.getLatitude());
                address.setLongitude(location.getLongitude());
                address.setAccuracy(location.getAccuracy());
                address.setProvider(location.getProvider());
                address.setTime(location.getTime());
                address.setCityCode(cityCode);
                if (locBundle != null) {
                    address.setDesc(locBundle.getString("desc"));
                }
                address.setProvince(location.getProvince());
                address.setCity(location.getCity());
                address.setDistrict(location.getDistrict());
                address.setAdCode(location.getAdCode());

                // The flag is set and updates are stopped before the callback runs, so the
                // callback sees location already finished.
                locationSuccess = true;
                stopLocation();
                iAddress.address(address);
            }
        }
    }

    /**
     * Receives one Address per successful fix that has a city.
     */
    public interface IAddress {
        void address(Address mAddress);
    }

    @Override
    public void run() {
        L.Note(TAG, "run stop");
        if (aMapLocation == null) {
            L.Note(TAG, "location fail");
            stopLocation();
            MainActivity.weatherMessageRefashTime = System.currentTimeMillis() - 900000L;
            L.Note(
                    TAG,
                    "定位失败!!! 设置下次定位时间 "
                            + TimeUtils.sdf_ymdhmsS.format(MainActivity.weatherMessageRefashTime + 1800000L));
        }
    }

    private Runnable rLocation;
}
