/*
 * Defines a protocol's message builder, with one factory method per device command that turns
 * entity data into IMessage objects ready for getBytes. Commands with no payload take no
 * arguments, and the ones with variable-length data return lists.
 */
package com.zensatix.healthdata.message;

import com.zensatix.healthdata.entity.IAlarmData;
import com.zensatix.healthdata.entity.IIncomingCallData;
import com.zensatix.healthdata.entity.INoticeData;
import com.zensatix.healthdata.entity.ISMSData;
import com.zensatix.healthdata.entity.IWeatherData;

import java.util.List;

/**
 * Builds the messages of one device protocol. Data that does not fit one frame comes back as a
 * list of messages, sent in list order.
 */
public abstract class IMessageFactory {

    /**
     * Takes no data, so the time this message carries is chosen by the implementation.
     */
    public abstract IMessage createDateTimeMessage();

    public abstract List<IMessage> createAlarmsSetMessage(List<IAlarmData> alarmDataList);

    public abstract IMessage createAPPKeyMessage();

    public abstract IMessage createCameraCloseMessage();

    public abstract IMessage createCameraOpenMessage();

    public abstract IMessage createCallStartMessage();

    public abstract IMessage createCallEndMessage();

    public abstract IMessage createStopFindPhoneMessage();

    public abstract List<IMessage> createIncomingCallMessage(IIncomingCallData incomingCallData);

    public abstract IMessage createWeatherMessage(IWeatherData weatherData);

    public abstract List<IMessage> createNoticeMessage(INoticeData noticeData);

    /**
     * Like the notice and incoming-call methods, this returns a list because the text can need
     * several frames.
     */
    public abstract List<IMessage> createSmsMessage(ISMSData smsData);
}
