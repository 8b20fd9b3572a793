/*
 * Walks a BLE scan record one structure at a time until it finds a local-name entry, then decodes
 * that entry's data as UTF-8.
 */
package com.lenovo.vb10sdk.scan;

import java.io.UnsupportedEncodingException;

/**
 * Reads fields of a BLE advertising record: a run of [length][type][data] structures, where the
 * length counts the type byte and the data.
 */
public class ScannerServiceParser {
	private static final int COMPLETE_LOCAL_NAME = 0x09;
	private static final int SHORTENED_LOCAL_NAME = 0x08;

	private static ScannerServiceParser mInstance = new ScannerServiceParser();

	public static ScannerServiceParser getInstance() {
		return mInstance;
	}

	private ScannerServiceParser() {
	}

	/**
	 * Returns the complete or shortened local name, whichever comes first, or null when the record
	 * has none. A length of 0 ends the record, as does a structure that runs past its end.
	 */
	public static String decodeDeviceName(byte[] scanRecord) {
		if (scanRecord == null) {
			return null;
		}
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index] & 0xFF;
			// The structure spans index through index + length, so its last byte must lie inside
			// the array.
			if (length == 0 || index + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[index + 1] & 0xFF;
			if (type == COMPLETE_LOCAL_NAME || type == SHORTENED_LOCAL_NAME) {
				try {
					// The data starts after the length and type bytes and is length - 1 bytes
					// long: [05 09 'B' 'a' 'n' 'd'] gives "Band".
					return new String(scanRecord, index + 2, length - 1, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}
			// Skips the length byte plus length more bytes, e.g. a flags structure [02 01 06]
			// moves index by 3.
			index += length + 1;
		}
		return null;
	}
}
