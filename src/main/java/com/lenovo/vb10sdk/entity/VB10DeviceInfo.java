/*
 * Plain holder for the device's software version, Bluetooth version and MAC address, with getters,
 * setters and a toString that prints all three.
 */
package com.lenovo.vb10sdk.entity;

public class VB10DeviceInfo {
	@Override
	public String toString() {
		return "VB10DeviceInfo [softVersion=" + softVersion + ", btVersion="
				+ btVersion + ", mac=" + mac + "]";
	}
	String softVersion;
	public String getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
	public String getBtVersion() {
		return btVersion;
	}
	public void setBtVersion(String btVersion) {
		this.btVersion = btVersion;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	String btVersion;
	String mac;
}
