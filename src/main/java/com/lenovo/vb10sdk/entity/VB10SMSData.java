/*
 * Builds the bytes sent to the watch for a text message, in the same layout as app notifications:
 * a two-byte header, a two-byte length, a 36-byte area for the sender number and up to 180 content
 * bytes. This payload is split into 17-byte NOTICE_SHORT_MESSAGE bodies whose bytes are joined.
 * The number and the content are first shortened to fixed screen widths by convertTitleString and
 * convertContentString. mMessageBody is static and is replaced on every call.
 */
package com.lenovo.vb10sdk.entity;

import android.util.Log;

import com.zensatix.healthdata.entity.ISMSData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.utils.SdkUtils;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VB10SMSData extends ISMSData {

	private static final String TAG = "VB10SMSData";
	private static final String DEFAULT_NAME = "UNKNOW";

	private static final int MESSAGE_TITLE_SIZE = 36;
	private static final int MESSAGE_CONTENT_MAX_SIZE = 180;

	/**
	 * UTF-8 byte count of the content sent, at most 180; recomputed on each call.
	 */
	private int realSMSContentSize = 0;
	private int SMS_SIZE_LENG = 2;

	/**
	 * Replaced per call and shared by all instances; its backing array is what getBytes returns.
	 */
	private static ByteBuffer mMessageBody;

	private final static byte[] SMS_HEADER_BYTES = { (byte) 0xBB, 0x22 };

	@Override
	public synchronized byte[] getBytes() {
		String number = getNumber();
		String content = getContent();
		number = convertTitleString(number);
		content = convertContentString(content);

		// A null content sends DEFAULT_NAME; the 180-byte cap counts UTF-8 bytes, not characters.
		if (content != null) {
			byte[] temp = SdkUtils.StringToByte_UTF_8(content);
			realSMSContentSize = (temp.length > MESSAGE_CONTENT_MAX_SIZE) ? MESSAGE_CONTENT_MAX_SIZE
					: temp.length;
		} else {
			byte[] temp = SdkUtils.StringToByte_UTF_8(DEFAULT_NAME);
			realSMSContentSize = (temp.length > MESSAGE_CONTENT_MAX_SIZE) ? MESSAGE_CONTENT_MAX_SIZE
					: temp.length;
		}

		int SMSAndTitleSize = SMS_HEADER_BYTES.length + SMS_SIZE_LENG
				+ MESSAGE_TITLE_SIZE + realSMSContentSize;
		// the payload is sent in messages of 17 bytes each
		int line;
		// Largest case: 2 + 2 + 36 + 180 = 220 bytes, and 220 / 17 is 12 remainder 16, so 13
		// chunks and a 259-byte output buffer. A 2-byte content gives 42 bytes in 3 chunks of 17,
		// 17 and 8.
		if (SMSAndTitleSize % 17 == 0) {
			line = SMSAndTitleSize / 17;
		} else {
			line = SMSAndTitleSize / 17 + 1;
		}
		ByteBuffer numberbuffer = ByteBuffer.allocate(SMS_HEADER_BYTES.length
				+ SMS_SIZE_LENG + MESSAGE_TITLE_SIZE);

		ByteBuffer totalBuffer = ByteBuffer.allocate(SMSAndTitleSize);

		// Reserves three bytes per chunk beyond the payload; put throws BufferOverflowException if
		// the messages' bytes exceed it.
		mMessageBody = ByteBuffer.allocate(SMSAndTitleSize + line * 3);
		numberbuffer.put(SMS_HEADER_BYTES);

		// The length is the content bytes plus the full 36-byte number area, masked to 16 bits and
		// written big-endian.
		int size = (realSMSContentSize + MESSAGE_TITLE_SIZE & (65535));
		numberbuffer.putShort((short) size);
		// Number bytes are capped at 36; unused bytes of the area stay zero.
		if (number != null) {
			byte[] temp = SdkUtils.StringToByte_UTF_8(number);
			numberbuffer.put(temp, 0,
					temp.length < MESSAGE_TITLE_SIZE ? temp.length
							: MESSAGE_TITLE_SIZE);
		} else {
			byte[] temp = SdkUtils.StringToByte_UTF_8(DEFAULT_NAME);
			numberbuffer.put(temp, 0,
					temp.length < MESSAGE_TITLE_SIZE ? temp.length
							: MESSAGE_TITLE_SIZE);
		}
		totalBuffer.put(numberbuffer.array());
		if (content != null) {
			byte[] temp = SdkUtils.StringToByte_UTF_8(content);
			totalBuffer.put(temp, 0, realSMSContentSize);
		} else {
			byte[] temp = SdkUtils.StringToByte_UTF_8(DEFAULT_NAME);
			totalBuffer.put(temp, 0, realSMSContentSize);
		}
		byte[] SMSData = totalBuffer.array();
		// Chunk i carries payload bytes 17i to 17i+16; the last chunk carries only the remainder.
		for (int i = 0; i < line; i++) {
			VB10Message message = new VB10Message(
					VB10MessageType.NOTICE_SHORT_MESSAGE);
			ByteBuffer byteBuffer = message.getMessageBody();
			if (i == line - 1) {
				byteBuffer.put(SMSData, i * 17,
						SMSData.length - i * 17);
			} else
				byteBuffer.put(SMSData, i * 17, 17);
			Log.e("---", "---line ---" + line);
			mMessageBody.put(message.getBytes());
		}
		return mMessageBody.array();
	}

	// Truncates the text to the display width of the watch screen,
	// counting letters and digits as narrow and other characters as wide.
	private String convertContentString(String str) {
		if (str != null) {
			Pattern p = Pattern.compile("^[1-9a-zA-Z]+$");

			// Budget of 99 units, nine times the 11-unit line width. Letters and digits 1-9 cost 1
			// unit; other characters cost 1.83.
			int maxLen = 99;

			float egPan = 1.0f;
			float chinesePan = 1.83f;

			int maxLineLen = 11;
			float lenCount = 0;
			int index = 0;
			String end = "";

			for (int i = 0; i < str.length(); i++) {

				index = i;

				Matcher m = p.matcher(str.substring(i, i + 1));
				if (m.matches()) {
					if (lenCount > (maxLineLen - egPan)
							&& lenCount < maxLineLen) {
						// This runs only while the width is below 11, so the amount added is 11
						// minus the width, and only the first line end gets padded.
						lenCount += maxLineLen - (lenCount % maxLineLen);
					}
					lenCount += egPan;
				} else {
					if (lenCount > (maxLineLen - chinesePan)
							&& lenCount < maxLineLen) {
						lenCount += maxLineLen - (lenCount % maxLineLen);
					}
					lenCount += chinesePan;
				}
				// Same stop rules as the notice content: near the budget the next character
				// decides whether the current one is kept and whether ".." is appended.
				if (lenCount <= (maxLen - chinesePan)) {
					continue;

				} else if (lenCount > (maxLen - chinesePan)
						&& lenCount <= (maxLen - egPan)) {
					if (i == (str.length() - 1)) {
						break;
					}
					Matcher m1 = p.matcher(str.substring(i + 1, i + 2));
					if (m1.matches()) {
						if (i + 1 == str.length() - 1) {
							index++;
							break;
						}
						end = "..";
						break;
					} else {
						index--;
						end = "..";
						break;
					}
				} else if (lenCount > (maxLen - egPan) && lenCount <= maxLen) {
					if (i == (str.length() - 1)) {
						break;
					}
					index--;
					end = "..";
					break;
				} else {
					index--;
					end = "..";
					break;
				}
			}

			return str.substring(0, index + 1) + end;
		} else
			return null;
	}

	/**
	 * Budget of 22 units, with wide characters costing 2 and padding to 11 at the first line end.
	 * E.g. 25 letters: the 21st brings the width to 21 and the next letter is not the last, so 21
	 * letters plus ".." are returned.
	 */
	private String convertTitleString(String str) {
		if (str != null) {
			Pattern p = Pattern.compile("^[1-9a-zA-Z]+$");

			int maxLen = 22;

			float egPan = 1.0f;
			float chinesePan = 2.0f;

			int maxLineLen = 11;
			float lenCount = 0;
			int index = 0;
			String end = "";

			for (int i = 0; i < str.length(); i++) {

				index = i;

				Matcher m = p.matcher(str.substring(i, i + 1));
				if (m.matches()) {
					if (lenCount > (maxLineLen - egPan)
							&& lenCount < maxLineLen) {
						lenCount = maxLineLen;
					}
					lenCount += egPan;
				} else {
					if (lenCount > (maxLineLen - chinesePan)
							&& lenCount < maxLineLen) {
						lenCount = maxLineLen;
					}
					lenCount += chinesePan;
				}
				if (lenCount <= (maxLen - chinesePan)) {
					continue;

				} else if (lenCount > (maxLen - chinesePan)
						&& lenCount <= (maxLen - egPan)) {
					if (i == (str.length() - 1)) {
						break;
					}
					Matcher m1 = p.matcher(str.substring(i + 1, i + 2));
					if (m1.matches()) {
						if (i + 1 == str.length() - 1) {
							index++;
							break;
						}
						end = "..";
						break;
					} else {
						index--;
						end = "..";
						break;
					}
				} else if (lenCount > (maxLen - egPan) && lenCount <= maxLen) {
					if (i == (str.length() - 1)) {
						break;
					}
					index--;
					end = "..";
					break;
				} else {
					index--;
					end = "..";
					break;
				}
			}

			return str.substring(0, index + 1) + end;
		} else
			return null;
	}
}
