/*
 * Fetches weather for a city code from a web service whose host can be overridden with the system
 * property "bracelet.weather", and posts the result to a Handler. run parses the "forecast",
 * "today", "realtime" and "aqi" objects into a Weather and sends it as message 9. It sends empty
 * message 8 when the response is null or empty or a required JSON key is missing. The day's high
 * and low come from the forecast's temp1 string through getMaxMinValue, or from "today" when temp1
 * is empty.
 */
package com.lenovo.bracelet.adapter;

import android.os.Handler;
import android.text.TextUtils;

import com.lenovo.bracelet.object.Weather;
import com.lenovo.bracelet.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: RequestWeatherForCodeHandler
 * Description: 根据城市代码获取天气的继承类
 * 
 */
public class RequestWeatherForCodeHandler implements Runnable {
    /**
     * Holds the instance most recently made by getInstance; each call replaces it.
     */
    public static RequestWeatherForCodeHandler mWeatherHandler;
    private Handler mHandler;
    private String mCityCode;
    /**
     * The city id is appended directly after "cityId=".
     */
    private String mWeatherBaseUrl = System.getProperty("bracelet.weather", "http://weatherapi.market.xiaomi.com") + "/wtr-v2/weather?cityId=";

    public RequestWeatherForCodeHandler(String code, Handler mHandler) {
        this.mHandler = mHandler;
        this.mCityCode = code;
    }

    public static RequestWeatherForCodeHandler getInstance(String code, Handler mHandler) {
        mWeatherHandler = null;
        mWeatherHandler = new RequestWeatherForCodeHandler(code, mHandler);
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
        String code;
        String urlPath = null;
        L.Note("RequestWeatherForCodeHandler", "RequestWeatherForCodeHandler getRequestData code:" + mCityCode);
        code = mCityCode;
        // A null code is appended as the text "null".
        urlPath = mWeatherBaseUrl + code;
        try {
            URL url = new URL(urlPath);// 获得连结
            HttpURLConnection http = (HttpURLConnection) url.openConnection();// 创建URLConnection对象，开启HTTP连结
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
            L.d("bracelet", weatherRes);
            try {
                Weather mWeather = new Weather();
                JSONObject weatherJsonObject = new JSONObject(weatherRes);
                // "forecast" and "realtime" are required, and a missing one throws JSONException
                // and leads to message 8; "aqi" is optional.
                JSONObject forecastTimeJsonObject = weatherJsonObject.getJSONObject("forecast");

                mWeather.setCurCity(forecastTimeJsonObject.optString("city"));
                mWeather.setCity_en(forecastTimeJsonObject.optString("city_en"));
                String temp = forecastTimeJsonObject.optString("temp1");
                L.i("LocationNetwork", "WEATHER_TYPE_SCU_INFO temp = " + temp);

                // A non-empty temp1 is split into high and low; otherwise the "today" object
                // supplies tempMax and tempMin.
                if (!TextUtils.isEmpty(temp)) {
                    String[] maxmin = getMaxMinValue(temp);
                    mWeather.setTempMax(maxmin[0]);
                    mWeather.setTempMin(maxmin[1]);
                }

                else {
                    JSONObject todayJsonObject = weatherJsonObject.getJSONObject("today");
                    mWeather.setTempMax(todayJsonObject.optString("tempMax"));
                    mWeather.setTempMin(todayJsonObject.optString("tempMin"));
                }
                JSONObject realTimeJsonObject = weatherJsonObject.getJSONObject("realtime");
                mWeather.setTemp(realTimeJsonObject.optString("temp"));
                mWeather.setWeatherType(realTimeJsonObject.optString("weather"));

                JSONObject aqiJsonObject = weatherJsonObject.optJSONObject("aqi");
                // Without an "aqi" object, pm25 is the empty string.
                String pm25 = aqiJsonObject == null ? "" : aqiJsonObject.optString("pm25");
                mWeather.setPm25(pm25);
                L.Note("RequestWeatherForCodeHandler", mWeather + "");
                // what 9 carries the parsed Weather as obj.
                mHandler.sendMessage(mHandler.obtainMessage(9, mWeather));
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(8);
            }
        } else {
            mHandler.sendEmptyMessage(8);
        }
    }

    private int[] getMaxMin(String temp)
    {
        int[] maxmin = new int[2];
        StringBuilder sb = new StringBuilder();
        int count = 0;
        if (temp == null || "".equals(temp)) {
            return maxmin;
        }
        for (int i = 0; i < temp.length(); i++) {
            L.i("RequestWeatherForCodeHandler1", i + " : " + temp.charAt(i) + "temp1.length()" + temp.length());
            if (temp.charAt(i) >= 48 && temp.charAt(i) <= 57) {
                sb.append(temp.charAt(i));
            } else if (sb.length() > 0) {
                L.i("RequestWeatherForCodeHandler", sb.toString() + "");
                maxmin[count++] = Integer.parseInt(sb.toString());
                sb.setLength(0);
                continue;
            } else {
                sb.setLength(0);
            }
        }
        return maxmin;
    }

    /**
     * Returns the text before the first ℃ at index 0 and the text between "~" and the last ℃ at
     * index 1; the caller uses them as max and min. For "20℃~10℃": first=2, last=3,
     * temp_current=6, giving ["20", "10"]. The input must contain ℃ before "~"; if ℃ is absent,
     * substring(0, -1) throws StringIndexOutOfBoundsException, which the JSONException handler
     * does not catch.
     */
    private String[] getMaxMinValue(String temp)
    {
        String[] maxmin = new String[2];
        int first = temp.indexOf("℃");
        int last = temp.indexOf("~");
        int temp_current = temp.lastIndexOf("℃");
        String temp_min = temp.substring(0, first);
        String temp_max = temp.substring(last + 1, temp_current);
        maxmin[0] = temp_min;
        maxmin[1] = temp_max;
        return maxmin;
    }
}
