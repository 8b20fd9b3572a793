/*
 * Wraps the deviceSetting string; toString returns it, or "null".
 */
package com.lenovo.bracelet.net.model;

/**
 * SettingInfoRet设置信息
 */
public class SettingInfoRet {
	public String deviceSetting;
	@Override
	public String toString() {
		return "" +deviceSetting;
	}
}
