/*
 * Holds nine public strings describing one upgrade outcome, with no checks or defaults. toString
 * prints every field in declaration order, so a new field must also be added there to appear.
 */
package com.lenovo.vb10sdk.entity;

public class VB10UpgradeResult {

	public String appVersion;
	public String phoneType;
	public String phoneConfig;
	public String upgradeType;
	public String sourceVersion;
	public String tagetVersion;
	public String result;
	public String resultInfo;
	public String mac;

	@Override
	public String toString() {
		return "VB10UpgradeResult [appVersion=" + appVersion + ", phoneType="
				+ phoneType + ", phoneConfig=" + phoneConfig
				+ ", upgradeType=" + upgradeType + ", sourceVersion="
				+ sourceVersion + ", tagetVersion=" + tagetVersion
				+ ", result=" + result + ", resultInfo=" + resultInfo
				+ ", mac=" + mac + "]";
	}

}
