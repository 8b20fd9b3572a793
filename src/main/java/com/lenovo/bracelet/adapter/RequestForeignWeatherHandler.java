/*
 * Fetches weather for a latitude and longitude from a web service and posts the result to a
 * Handler. The base host can be overridden with the system property "bracelet.weather". run does
 * the HTTP request and JSON parsing on the calling thread, then sends a Weather as message 13. It
 * sends empty message 8 when the response is null or empty or the JSON cannot be parsed. When
 * "current_condition" is absent it sends no message at all.
 */
package com.lenovo.bracelet.adapter;

import android.os.Handler;

import com.lenovo.bracelet.object.Weather;
import com.lenovo.bracelet.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: RequestForeignWeatherHandler
 * Description: 获取国外天气的继承类
 * 
 */
public class RequestForeignWeatherHandler implements Runnable {
    /**
     * Holds the instance most recently made by getInstance; each call replaces it.
     */
    public static RequestForeignWeatherHandler mWeatherHandler;
    /**
     * The location is appended as the q parameter.
     */
    private String mWeatherBaseUrl = System.getProperty("bracelet.weather", "http://api.worldweatheronline.com") + "/free/v2/weather.ashx?key=YOUR_API_KEY&includelocation=yes&format=json&q=";
    private Handler mHandler;
    private double mLng;
    private double mLat;

    /**
     * The argument order is longitude first, then latitude.
     */
    public RequestForeignWeatherHandler(double lng, double lat, Handler mHandler) {
        this.mHandler = mHandler;
        this.mLng = lng;
        this.mLat = lat;
    }

    public static RequestForeignWeatherHandler getInstance(double lng, double lat, Handler mHandler) {
        mWeatherHandler = null;
        mWeatherHandler = new RequestForeignWeatherHandler(lng, lat, mHandler);
        return mWeatherHandler;
    }

    @Override
    public void run() {
        getJsonData();
    }

    /**
     * 通过HttpURLConnection方式获取服务请求数据
     */
    // 通过URL方式获取
    private String getRequestData()
    {
        // The query puts latitude first: lat 39.9 and lng 116.4 give "39.9,116.4".
        String code = mLat + "," + mLng;
        String urlPath = mWeatherBaseUrl + code;
        L.d("bracelet", "RequestWeatherForCodeHandler getRequestData url:" + urlPath);
        try {
            URL url = new URL(urlPath);// 获得连结
            HttpURLConnection http = (HttpURLConnection) url.openConnection();// 创建URLConnection对象，开启HTTP连结
            // Errors opening or reading the connection are caught below, and the method then
            // returns null.
            InputStream is = http.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            // The bytes are decoded with the platform default charset.
            String content = new String(byteArray);
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过请求参数解析服务端返回的数据
     */
    private void getJsonData()
    {
        String weatherRes = getRequestData();
        // A null or empty response, including any request failure, becomes message 8.
        if (weatherRes != null && weatherRes.length() > 0) {
            try {
                Weather mWeather = new Weather();
                JSONObject weatherJsonObject = new JSONObject(weatherRes);
                // getJSONObject throws if "data" is missing, which leads to message 8.
                JSONObject dataJsonObject = weatherJsonObject.getJSONObject("data");

                JSONArray currentConditionJsonArray = dataJsonObject.optJSONArray("current_condition");

                // When "current_condition" is missing, nothing is sent to the handler.
                if (currentConditionJsonArray != null) {
                    JSONArray nearestAreaArray = dataJsonObject.getJSONArray("nearest_area");
                    JSONArray weatherArray = dataJsonObject.getJSONArray("weather");
                    JSONObject currentCondition = currentConditionJsonArray.optJSONObject(0);
                    mWeather.setTemp(currentCondition.optString("temp_C"));
                    mWeather.setWeatherType(currentCondition.optString("weatherCode"));

                    JSONObject nearestArea = nearestAreaArray.optJSONObject(0);
                    JSONArray regionArray = nearestArea.optJSONArray("region");
                    JSONObject value = regionArray.optJSONObject(0);
                    // The city is the value of the first region of the first nearest area.
                    String curCity = value.optString("value");
                    mWeather.setCurCity(curCity);

                    JSONObject weather = weatherArray.optJSONObject(0);
                    mWeather.setTempMax(weather.optString("maxtempC"));
                    mWeather.setTempMin(weather.optString("mintempC"));

                    L.Note("RequestForeignWeatherHandler", mWeather + "");
                    // what 13 carries the parsed Weather as obj.
                    mHandler.sendMessage(mHandler.obtainMessage(13, mWeather));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(8);
            }
        } else {
            mHandler.sendEmptyMessage(8);
        }
    }
}
