/*
 * Encodes incoming-call events for the device. For a ringing call, with or without message, the
 * number is shortened by convertNumberOrContent and placed after a two-byte header in a 34-byte
 * zero-padded payload. That payload is split into two 17-byte chunks, each wrapped in its own
 * message, and the wrapped chunks are packed into one 40-byte array. Ending and missed calls send
 * single CALL_END or CALL_LOST messages.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.IIncomingCallData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.SdkUtils;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VB10IncomingCallData extends IIncomingCallData {

	private static final byte[] INCOMING_HEADER_BYTES = new byte[] { (byte) 0xBB, (byte) 0x11 };
	private final static String DEFAULT_NAME = "UNKNOW";
	private final static int NUMBER_MAX_SIZE = 32;

	private static ByteBuffer mMessageBody;
	private final static int MESSAGE_MAX_SIZE = 40;

	public VB10IncomingCallData(String number, Phone_Type phoneType) {
		super(number, phoneType);
	}

	@Override
	public byte[] getBytes() {
		
		byte[] bytes = null;
		
		switch (getPhoneType()) {
	    case Phone_ON:
		case Phone_ON_Msg:
			String number1 = getNumber();
			number1 = convertNumberOrContent(number1);
			mMessageBody = ByteBuffer.allocate(MESSAGE_MAX_SIZE);
			// Capacity 34 equals the 2 header bytes plus the 32-byte number cap, so the puts below
			// cannot overflow.
			ByteBuffer buffer = ByteBuffer.allocate(MESSAGE_MAX_SIZE - 6);
			buffer.put(INCOMING_HEADER_BYTES);
			if (number1 != null) {
				byte[] nameBytes = SdkUtils.StringToByte_UTF_8(number1);
				buffer.put(
						nameBytes,
						0,
						nameBytes.length < NUMBER_MAX_SIZE ? nameBytes.length : NUMBER_MAX_SIZE);
			} else {
				buffer.put(SdkUtils.StringToByte_UTF_8(DEFAULT_NAME));
			}

			// split the payload into 17-byte message bodies
			byte[] temp = buffer.array();
			// The payload is always 34 bytes, so count is 2 and the last chunk is a full 17 bytes.
			int count = temp.length % 17 == 0 ? temp.length / 17
					: temp.length / 17 + 1;
			for (int i = 0; i < count; i++) {
				VB10MessageType messageType;
				if (getPhoneType() ==Phone_Type.Phone_ON_Msg) {
					messageType = VB10MessageType.NOTIC_MSG_INCALL;
				} else {
					messageType = VB10MessageType.NOTICE_INCALL;
				}
				VB10Message message = new VB10Message(messageType);
				ByteBuffer byteBuffer = message.getMessageBody();
				if (i == (count - 1)) {
					byteBuffer.put(temp, i * 17, temp.length - i * 17);
				} else {
					byteBuffer.put(temp, i * 17, 17);
				}
				mMessageBody.put(message.getBytes());
			}
			// A ringing call turns picture taking off through LockUtils.
			LockUtils.setTakePictureEnable(false);
			bytes = mMessageBody.array();
			break;
		case Phone_OFF:
			VB10Message message = new VB10Message(VB10MessageType.CALL_END);
			bytes = message.getBytes();
			break;
		case Phone_Lost:
			VB10Message message2 = new VB10Message(VB10MessageType.CALL_LOST);
			bytes = message2.getBytes();
			break;
		}
		return bytes;
	}

	/**
	 * Shortens text so its estimated UTF-8 size stays near 32 bytes: letters and digits 1 to 9
	 * count 1, and any other character, including 0, counts 3. When the running total passes 29,
	 * the character that passed it is kept and ".." is added; ten 3-byte characters reach 30 at
	 * the tenth, giving those ten plus "..". Text that never passes 29 is returned whole.
	 */
	public String convertNumberOrContent(String number) {
		if (number != null) {
			String regexp = "^[1-9a-zA-Z]+$";
			String end = "";
			int length = NUMBER_MAX_SIZE;
			float len = 0;
			int i = 0;
			Pattern pattern = Pattern.compile(regexp);
			for (i = 0; i < number.length(); i++) {
				String tmp = number.substring(i, i + 1);
				Matcher matcher = pattern.matcher(tmp);
				if (matcher.matches()) {
					len++;
				} else {
					// other characters count as 3 bytes
					len += 3;
				}
				if (len <= length - 3) {
				} else {
					end = "..";
					break;
				}
			}
			number = number.substring(0, Math.min(i + 1, number.length())) + end;
		}
		return number;
	}
}
