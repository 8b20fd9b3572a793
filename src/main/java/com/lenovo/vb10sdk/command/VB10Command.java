/*
 * Static senders that build command frames, either raw byte arrays or VB10Message objects, and
 * pass them to the VB10Service singleton. Each sender first calls getService, which throws unless
 * the instance exists and XwConnection reports state 3. The exception is caught and printed, and
 * the boolean senders turn it into false. OTA commands use sendMessageInOTAMode, and the OTA
 * start, end, reset and is-app frames are also written as hex to a debug file. startSyncData
 * chains the time, language and step requests.
 */
package com.lenovo.vb10sdk.command;

import android.content.Context;
import android.os.Handler;

import com.lenovo.vb10sdk.broadcast.LanguageChangeUtil;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.entity.VB10FindPhoneData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageFactory;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.message.XResponse;
import com.lenovo.vb10sdk.ota.VB10OtaCmd;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.utils.CommUtil;
import com.lenovo.vb10sdk.utils.FileUtils;
import com.lenovo.vb10sdk.utils.HandleMessageUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SdkUtils;

import java.nio.ByteBuffer;

public class VB10Command {
	private static final String TAG = "VB10Command";

	/**
	 * Throws an Exception with no message when there is no instance or the connection state is not
	 * 3, so nothing is sent while disconnected.
	 */
	private static VB10Service getService() throws Exception {
		if (null == VB10Service.getInstance(null)
				|| XwConnection.getConnectionState() != 3) {
			throw new Exception();
		}
		return VB10Service.getInstance(null);
	}
	
	/**
	 * Feeds a frame into the incoming-message handler as if it had been received. The frame must
	 * be longer than 2 bytes and start with 0xCC. Byte 1 becomes the response type, byte 2 is
	 * skipped, and the rest becomes the payload, so a 5-byte frame yields a 2-byte buffer.
	 */
	public static void testXResponse(byte[] data)
	{
		if ((data != null) && (data.length > 2) 
			&& ((data[0] == (byte) 0xCC) )) {
				ByteBuffer temp_buffer = ByteBuffer.allocate(data.length-3);
				temp_buffer.put(data, 3, data.length-3);
				XResponse msg = new XResponse(data[1], temp_buffer);
				
				HandleMessageUtils.getInstance().handleBleMessage(null, msg);
			}
	}

	/**
	 * Uses the OTA send path, unlike sendUserid.
	 */
	public static void sendUnBind() {
		try {
			getService().sendMessageInOTAMode(
					new byte[] { (byte) 0xAA, (byte) 0x18 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendUserid(String userid) {
		byte[] temp;
		// Null or shorter ids are rejected with only a log line; longer ids are cut to their first
		// 9 characters.
		if((userid == null)||(userid.length()<9))
		{
			LogSDK.e(TAG, "userid == null || userid.length()<9");
			return;
		}
		
		try {
			temp = userid.substring(0, 9).getBytes();
			// The frame is 2 header bytes plus 9 id bytes. If the 9 characters encode to more than
			// 9 bytes, put throws BufferOverflowException and the catch below drops the frame.
			ByteBuffer buffer = ByteBuffer.allocate(11);
			buffer.put((byte) 0xAA);
			buffer.put((byte) 0x17);
			buffer.put(temp);
			getService().sendMessage(buffer.array());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendSleepTotalTime(int totalSleepTime) {
		try {
			VB10Message mVB10Msg = new VB10Message(
					VB10MessageType.SEND_TOTOAL_SLEEP);
			// Big-endian 16 bits, so 480 becomes 0x01 then 0xE0; bits above 16 are dropped.
			byte[] time = new byte[2];
			time[0] = (byte) ((totalSleepTime >> 8) & 0xFF);
			time[1] = (byte) (totalSleepTime & 0xFF);
			mVB10Msg.addBytes(time);
			getService().sendMessage(mVB10Msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendCommand(byte[] datas) {
		try {
			getService().sendMessage(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the caller's bytes unchanged, like sendCommand, but on the OTA path.
	 */
	public static void sendCommandInOTAMode(byte[] datas) {
		try {
			getService().sendMessageInOTAMode(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearRequestQueue() {
		try {
			getService().clearRequestQueue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendOtaEndCommand(VB10MessageType type, int totalDataLen) {
		VB10OtaCmd otaCmd = new VB10OtaCmd(VB10OtaCmd.OtaCmdType.OTA_End, type,
				totalDataLen);
		try {
			getService().sendMessageInOTAMode(otaCmd.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The hex log runs even when the send fails, because it sits outside the try.
		FileUtils.writeTOfileAndActiveClear("mydebug.txt", SdkUtils.byteArrayToHexString(otaCmd.getBytes()));
	}

	/**
	 * Takes the same type and total length arguments as sendOtaEndCommand.
	 */
	public static void sendOtaStartCommand(VB10MessageType type,
			int totalDataLen) {
		VB10OtaCmd otaCmd = new VB10OtaCmd(VB10OtaCmd.OtaCmdType.OTA_Start, type,
				totalDataLen);
		try {
			getService().sendMessageInOTAMode(otaCmd.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.writeTOfileAndActiveClear("mydebug.txt", SdkUtils.byteArrayToHexString(otaCmd.getBytes()));
	}

	/**
	 * The reset and is-app commands carry only their command type, with no data length.
	 */
	public static void sendOtaResetCommand() {
		VB10OtaCmd otaCmd = new VB10OtaCmd(VB10OtaCmd.OtaCmdType.OTA_RESET);
		try {
			getService().sendMessageInOTAMode(otaCmd.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.writeTOfileAndActiveClear("mydebug.txt", SdkUtils.byteArrayToHexString(otaCmd.getBytes()));
	}

	public static void sendOtaIsAppCommand() {
		VB10OtaCmd otaCmd = new VB10OtaCmd(VB10OtaCmd.OtaCmdType.OTA_IS_APP);
		try {
			getService().sendMessageInOTAMode(otaCmd.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.writeTOfileAndActiveClear("mydebug.txt", SdkUtils.byteArrayToHexString(otaCmd.getBytes()));
	}

	public static void sendDateTimeMessage() {
		try {
			VB10Message msg = (VB10Message) VB10MessageFactory.instance()
					.createDateTimeMessage();
			getService().sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendAPPKeyMessage() {
		try {
			VB10Message msg = (VB10Message) VB10MessageFactory.instance()
					.createAPPKeyMessage();
			getService().sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a fixed ten-byte key as it is, with no 0xAA or 0xCC header byte.
	 */
	public static void sendColorBandKey()
	{
		byte[] key = new byte[10];
		key[0] = (byte) 0x30;
		key[1] = (byte) 0x31;
		key[2] = (byte) 0x32;
		key[3] = (byte) 0x33;
		key[4] = (byte) 0x34;
		key[5] = (byte) 0x35;
		key[6] = (byte) 0x36;
		key[7] = (byte) 0x37;
		key[8] = (byte) 0x38;
		key[9] = (byte) 0x39;
		try {
			getService().sendMessage(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A three-byte frame whose third byte stays zero. It returns false only when the service is
	 * unavailable or the send throws.
	 */
	public static boolean sendCheckMessageType() {
		boolean flag = true;
		try {
			byte[] languageMsg = new byte[3];
			languageMsg[0] = (byte)0xCC;
			languageMsg[1] = (byte)0xD0;
			getService().sendMessage(languageMsg);
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Byte 2 stays zero and byte 3 carries the language code, 1 to 5, from getCurrentLanguage. The
	 * cast keeps only the low 8 bits of larger values.
	 */
	public static boolean sendLanguageMessage(int language_type) {
		boolean flag = true;
		try {
			byte[] languageMsg = new byte[4];
			languageMsg[0] = (byte)0xCC;
			languageMsg[1] = 15;
			languageMsg[3] = (byte)language_type;
			getService().sendMessage(languageMsg);
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * A single byte with no header, unlike the 0xCC frames.
	 */
	public static boolean sendColorBandDFUMessage() {
		boolean flag = true;
		try {
			byte[] dfuMsg = new byte[1];
			dfuMsg[0] = (byte)0x40;
			getService().sendMessage(dfuMsg);
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}	
	
	/**
	 * A twenty-byte frame, zero after its two header bytes, sent on the OTA path.
	 */
	public static boolean sendDFUMessage() {
		boolean flag = true;
		try {
			byte[] dfuMsg = new byte[20];
			dfuMsg[0] = (byte)0xCC;
			dfuMsg[1] = 0x39;
			getService().sendMessageInOTAMode(dfuMsg);
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * This and the other get-requests send a VB10Message with only its type and no added bytes,
	 * unlike sendSleepTotalTime.
	 */
	public static void sendGetTotalStepsFromDevice() {
		try {
			VB10Message mVB10Msg = new VB10Message(
					VB10MessageType.GET_TOTAL_STEPS);
			getService().sendMessage(mVB10Msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendGetDeviceBattery() {
		try {
			VB10Message mVB10Msg = new VB10Message(
					VB10MessageType.GET_BATTERY_LEVER);
			getService().sendMessage(mVB10Msg);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	public static void sendGetDeviceVersion(){
		try {
			VB10Message mVB10Msg = new VB10Message(
					VB10MessageType.GET_VERSION_ID);
			getService().sendMessage(mVB10Msg);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	public static void sendGetBTDeviceVersion(){
		try {
			VB10Message mVB10Msg = new VB10Message(
					VB10MessageType.GET_BT_VERSION);
			getService().sendMessage(mVB10Msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits 2000 ms using a Handler tied to the calling thread's Looper, so the caller must run on
	 * a Looper thread. The connection is checked when the delay ends, not at call time.
	 */
	public static void sendStartSyncDataMessage() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					VB10Message mVB10Msg = new VB10Message(
							VB10MessageType.SYNC_DATA_REQUEST);
					getService().sendMessage(mVB10Msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);
		
	}
	
	/**
	 * Sends in order: a date-time message when CommUtil.isSynOutDate returns true for the current
	 * time, a language message when getCurrentLanguage returns non-zero, then the total-steps
	 * request. The language is saved during that check, so later calls return 0 whether or not
	 * this send succeeded. A null context sends nothing.
	 */
	public static void startSyncData(Context context){
		if(context == null)
		{
			LogSDK.e(TAG,"startSyncData but the context is null");
		}else{
			LogSDK.e(TAG,"startSyncData");
			if(CommUtil.isSynOutDate(System.currentTimeMillis()))
			{
				LogSDK.e(TAG, "need to syn time");
				sendDateTimeMessage();
			}else{
				LogSDK.e(TAG, "not need to syn time");
			}
			int language = LanguageChangeUtil.getCurrentLanguage(context);
			if(language != 0)
			{
				sendLanguageMessage(language);
			}
			sendGetTotalStepsFromDevice();
		}
		
	}
	
	public static void sendSyncEndConfirmMessage() {
		try {
			VB10Message mVB10Msg = new VB10Message(
					VB10MessageType.SYNC_DATA_CONFIRM);
			getService().sendMessage(mVB10Msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The frame bytes come from VB10FindPhoneData built with 1. It returns false if the service is
	 * unavailable or the send throws.
	 */
	public static boolean sendFindingPhoneMessage() {
		boolean flag = true;
		try {
			VB10FindPhoneData findPhoneData = new VB10FindPhoneData(1);
			getService().sendMessage(findPhoneData.getBytes());
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * The test frames from here on share one layout: 0xCC, a test code, a zero byte, and for the
	 * 4-byte variants an argument in byte 3.
	 */
	public static void sendBTTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF0;
		
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendVibratorTest(byte on_off) {
		byte[] test = new byte[4];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF1;
		test[3] = on_off;
		
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendVersionTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0x62;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendPowerTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0x63;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendStepsTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0x6A;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendScreenTest(byte black_white) {
		byte[] test = new byte[4];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF2;
		test[3] = black_white;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendKeyTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF4;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendMoveTest(byte move_or_not) {
		byte[] test = new byte[4];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF5;
		test[3] = move_or_not;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendRestoreTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF6;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendReadVcomTest() {
		byte[] test = new byte[3];
		test[0] = (byte) 0xCC;
		test[1] = (byte) 0xF3;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the low 16 bits of vcom big-endian into bytes 3 and 4, with byte 2 left zero. For
	 * example, 0x1234 gives 0x12 then 0x34; higher bits are dropped.
	 */
	public static void sendWriteVcomTest(int vcom) {
		
		byte hight = (byte) (( 0x0000FF00 & vcom) >> 8);
		byte low = (byte) ( 0x000000FF & vcom);
		byte[] test = new byte[5];
		test[0] = (byte) 0xCC;
		test[1] = 0x14;
		test[3] = hight;
		test[4] = low;
		try {
			getService().sendMessage(test);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
