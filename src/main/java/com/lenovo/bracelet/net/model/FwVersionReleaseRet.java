/*
 * Latest firmware release fields; toString returns only the note, or "null".
 */
package com.lenovo.bracelet.net.model;

/**
 * FwVersion最新的固件版本
 */
public class FwVersionReleaseRet {
	public String version;
	public String url;
	public String note;
	public String md5;

	@Override
	public String toString() {
		return "" + note;
	}
}
