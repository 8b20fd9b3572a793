/*
 * Turns the inherited weather readings into one NOTICE_WEATHER frame for the band. Six readings
 * are each narrowed to a byte and written into a VB10Message body, and the finished 9-byte frame
 * is returned.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.IWeatherData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;

/**
 * 天气数据
 */

public class VB10WeatherData extends IWeatherData {

    private static final int MESSAGE_TYPE_SIZE = 1;
    private static final int MESSAGE_S_TYPE_SIZE = 1;
    private static final int MESSAGE_F_TYPE_SIZE = 1;
    private static final int MESSAGE_PM_SIZE = 1;

    private static ByteBuffer mMessageBody;

    public VB10WeatherData() {
        super();
    }

    @Override
    public synchronized byte[] getBytes() {
        // Each cast keeps only the low 8 bits, so a Celsius value of -5 goes out as 0xFB and a
        // value of 300 as 0x2C.
        byte weatherType = (byte) this.getWeatherType();
        byte fhTemper = (byte) this.getFahrenheitTemp();
        byte cesTemper = (byte) this.getCelsiusTemp();
        byte pmValue = (byte) this.getPm25();
        byte dayThigh = (byte) this.getCelsiusTHighInDay();
        byte daylow = (byte) this.getCelsiusTLowInDay();
        //顺序：天气类型、华氏温度、摄氏温度、PM2.5、当天最高温、当天最低温
        VB10Message mvb10Message = new VB10Message(VB10MessageType.NOTICE_WEATHER);
        ByteBuffer mMessageBody = mvb10Message.getMessageBody();

        mMessageBody.put(weatherType);
        mMessageBody.put(fhTemper);
        mMessageBody.put(cesTemper);
        mMessageBody.put(pmValue);
        mMessageBody.put(dayThigh);
        mMessageBody.put(daylow);
        // Head plus body gives 3 + 6 = 9 bytes.
        return mvb10Message.getBytes();
    }
}
