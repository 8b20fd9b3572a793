/*
 * Builds the bytes sent to the watch for an app notification. getBytes picks a two-byte header and
 * a message type from the notification type, removes a "title:" prefix from the content and
 * shortens title and content to the screen width. It then lays out the header, a two-byte length,
 * an 18-byte title area and the content bytes, cuts that payload into 17-byte VB10Message bodies
 * and joins their bytes. The content byte limit depends on a stored WECAT_VERSION setting.
 * HEADER_BYTES, mMessageBody and MESSAGE_CONTENT_MAX_SIZE are static, rewritten by each call and
 * shared by all instances.
 */
package com.lenovo.vb10sdk.entity;

import android.content.Context;

import com.zensatix.healthdata.entity.INoticeData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SdkUtils;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VB10NoticeData extends INoticeData {

	private static final String TAG = "VB10NoticeData";

	private static final String DEFAULT_NAME = "UNKNOW";

	private static final int MESSAGE_TITLE_SIZE = 18;
	/**
	 * Not final: getBytes sets it to 72 or 36 on every call before using it, and as a static it is
	 * shared by all instances.
	 */
	private static int MESSAGE_CONTENT_MAX_SIZE = 36;

	Context mContext;
	/**
	 * UTF-8 byte count of the content actually sent, recomputed in each getBytes call and never
	 * above MESSAGE_CONTENT_MAX_SIZE.
	 */
	private int realMessageContentSize = 0;
	/**
	 * Width in bytes of the length field written right after the header.
	 */
	private int SMS_SIZE_LENG = 2;
	/**
	 * Replaced with a new buffer on every getBytes call; its backing array is what the call
	 * returns.
	 */
	private static ByteBuffer mMessageBody;

	private final static byte[] Notice_WECAT_HEADER_BYTES = { (byte) 0xBB,
			0x33 };
	private final static byte[] Notice_TWITTER_HEADER_BYTES = { (byte) 0xbb,
			0x44 };
	private final static byte[] Notice_FACEBOOK_HEADER_BYTES = { (byte) 0xbb,
			0x55 };
	private final static byte[] Notice_WHATSAPP_HEADER_BYTES = { (byte) 0xbb,
			0x66 };
	/**
	 * Points at one of the four header arrays once getBytes runs; being static, it reflects the
	 * most recent call on any instance.
	 */
	private static byte HEADER_BYTES[] = null;

	public VB10NoticeData(Context context, String title, String content,
			Notic_Type type) {
		super(title, content, type);
		mContext = context;
	}

	@Override
	public synchronized byte[] getBytes() {
		Notic_Type notic_Type = getNotic_Type();
		VB10MessageType type;
		// WECAT, TWITTER and FACEBOOK each get their own header and type; every other type falls
		// through to the WhatsApp header and type.
		if (notic_Type.equals(Notic_Type.WECAT)) {
			HEADER_BYTES = Notice_WECAT_HEADER_BYTES;
			type = VB10MessageType.NOTICE_WECAT_MESSAGE;
		} else if (notic_Type.equals(Notic_Type.TWITTER)) {
			HEADER_BYTES = Notice_TWITTER_HEADER_BYTES;
			type = VB10MessageType.NOTICE_TWITTER;
		} else if (notic_Type.equals(Notic_Type.FACEBOOK)) {
			HEADER_BYTES = Notice_FACEBOOK_HEADER_BYTES;
			type = VB10MessageType.NOTICE_FACEBOOK;
		} else {
			HEADER_BYTES = Notice_WHATSAPP_HEADER_BYTES;
			type = VB10MessageType.NOTICE_WHATSAPP;
		}

		String title = getTitle();
		String content = getContent();
		// Done before shortening so that the "title:" prefix does not use up screen width.
		content = cutTheTtileInContent(title, content);

		// A stored WECAT_VERSION of 1 allows four content rows (width 44) and 72 content bytes;
		// any other value allows two rows (width 22) and 36 bytes. The title is shortened the same
		// way in both branches.
		if (SharePreferencesUtils.getInt(mContext,
				SharePreferencesUtils.WECAT_VERSION) == 1) {
			LogSDK.e(TAG, "------------1-------------------");
			MESSAGE_CONTENT_MAX_SIZE = 72;
			title = convertTitleString(title, 1);
			LogSDK.e(TAG, " content before= " + content);
			content = convertContentString(content, 4);
			LogSDK.e(TAG, " content after = " + content);
		} else {
			LogSDK.e(TAG, "------------0-------------------");
			MESSAGE_CONTENT_MAX_SIZE = 36;
			title = convertTitleString(title, 1);
			LogSDK.e(TAG, " content before= " + content);
			content = convertContentString(content, 2);
			LogSDK.e(TAG, " content after = " + content);
		}

		// The byte cap counts UTF-8 bytes after width shortening, not characters; a null content
		// sends DEFAULT_NAME instead.
		if (content != null) {
			byte[] temp = SdkUtils.StringToByte_UTF_8(content);
			realMessageContentSize = (temp.length > MESSAGE_CONTENT_MAX_SIZE) ? MESSAGE_CONTENT_MAX_SIZE
					: temp.length;
		} else {
			byte[] temp = SdkUtils.StringToByte_UTF_8(DEFAULT_NAME);
			realMessageContentSize = (temp.length > MESSAGE_CONTENT_MAX_SIZE) ? MESSAGE_CONTENT_MAX_SIZE
					: temp.length;
		}

		int totalSize = HEADER_BYTES.length + SMS_SIZE_LENG
				+ MESSAGE_TITLE_SIZE + realMessageContentSize;
		// the payload is sent in messages of 17 bytes each
		int line;
		// Chunk count is totalSize divided by 17, rounded up; for example 2 + 2 + 18 + 36 = 58
		// bytes gives 4 chunks, the last holding 7 bytes.
		if (totalSize % 17 == 0) {
			line = totalSize / 17;
		} else {
			line = totalSize / 17 + 1;
		}
		ByteBuffer titleBuffer = ByteBuffer.allocate(HEADER_BYTES.length
				+ SMS_SIZE_LENG + MESSAGE_TITLE_SIZE);
		ByteBuffer buffer = ByteBuffer.allocate(totalSize);

		// Sized as the payload plus three bytes per chunk; ByteBuffer.put throws
		// BufferOverflowException if the messages' bytes together exceed that.
		mMessageBody = ByteBuffer.allocate(totalSize + line * 3);
		titleBuffer.put(HEADER_BYTES);
		// The + binds before &, so the value is (content bytes + 18) masked to 16 bits and written
		// big-endian by putShort. The length covers the whole 18-byte title area plus the content.
		short size = (short) (realMessageContentSize + MESSAGE_TITLE_SIZE
				& (65535));
		titleBuffer.putShort(size);
		// Title bytes are capped at 18; a shorter title leaves the rest of the area zero, because
		// ByteBuffer.allocate zero-fills.
		if (title != null) {
			byte[] temp = SdkUtils.StringToByte_UTF_8(title);
			titleBuffer.put(temp, 0,
					temp.length < MESSAGE_TITLE_SIZE ? temp.length
							: MESSAGE_TITLE_SIZE);
		} else {
			byte[] temp = SdkUtils.StringToByte_UTF_8(DEFAULT_NAME);
			titleBuffer.put(temp, 0,
					temp.length < MESSAGE_TITLE_SIZE ? temp.length
							: MESSAGE_TITLE_SIZE);
		}
		buffer.put(titleBuffer.array());
		if (content != null) {
			byte[] temp = SdkUtils.StringToByte_UTF_8(content);
			buffer.put(temp, 0, realMessageContentSize);
		} else {
			byte[] temp = SdkUtils.StringToByte_UTF_8(DEFAULT_NAME);
			buffer.put(temp, 0, realMessageContentSize);
		}
		byte[] noticeData = buffer.array();
		// Chunk i takes payload bytes 17i to 17i+16; the last chunk takes only what remains.
		for (int i = 0; i < line; i++) {
			VB10Message message = new VB10Message(type);
			ByteBuffer byteBuffer = message.getMessageBody();
			if (i == line - 1) {
				byteBuffer.put(noticeData, i * 17,
						noticeData.length - i * 17);
			} else
				byteBuffer.put(noticeData, i * 17, 17);

			mMessageBody.put(message.getBytes());
		}
		return mMessageBody.array();
	}

	/**
	 * Acts only when both strings are non-null and the content is longer than the title. A leading
	 * "title:" is cut once; otherwise every "title:" anywhere in the content is removed. E.g.
	 * title "Tom" and content "Tom:hi" give "hi".
	 */
	private String cutTheTtileInContent(String title, String content) {
		if (title != null && content != null && content.length() > title.length()) {
			String data = content;
			if (data.startsWith(title + ":")) {
				data = data.substring(title.length() + 1);
			} else {
				if (data.contains(title + ":")) {
					data = data.replace(title + ":", "");
				}
			}
			return data;
		}
		return content;
	}

	// Truncates the text to the display width of the given number of lines,
	// counting letters and digits as narrow and other characters as wide.
	private String convertContentString(String str, int rowNumber) {
		if (str != null) {
			Pattern p = Pattern.compile("^[1-9a-zA-Z]+$");

			// Width budget is 11 units per row: 22 for two rows, 44 for four.
			int maxLen = rowNumber * 11;

			// Characters matching the pattern (ASCII letters and digits 1-9) cost 1 unit; all
			// others cost 1.83.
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
					// When the width sits just below 11 it is raised to exactly 11, so a character
					// never straddles the first line end; once the width passes 11 this never
					// applies again.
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
				// Stop rules near the budget. In (max-1.83, max-1] the next character decides: a
				// narrow final one is kept too, a narrow one followed by more ends the text with
				// "..", and a wide one drops the current character and adds "..". In (max-1, max]
				// the current character is kept only if it is the last. Above max it is dropped
				// and ".." is added.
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

			// E.g. 30 letters with budget 22: the 21st letter brings the width to 21 and the next
			// one is a letter, so 21 letters plus ".." are returned.
			return str.substring(0, index + 1) + end;
		} else
			return null;
	}

	/**
	 * Uses the same stop rules as convertContentString, with a fixed budget of 8, wide characters
	 * costing 2 and no line padding. Unlike there, a wide next character keeps the current one.
	 * E.g. "abcdefgh" is kept whole, "abcdefghij" becomes "abcdefg..", and five wide characters
	 * become three plus "..".
	 */
	private String convertTitleString(String str, int rowNumber) {
		if (str != null) {
			Pattern p = Pattern.compile("^[1-9a-zA-Z]+$");

			int maxLen = 8;

			float egPan = 1.0f;
			float chinesePan = 2.0f;

			float lenCount = 0;
			int index = 0;
			String end = "";

			for (int i = 0; i < str.length(); i++) {

				index = i;

				Matcher m = p.matcher(str.substring(i, i + 1));
				if (m.matches()) {
					lenCount += egPan;
				} else {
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
