/*
 * Mutable holder for a device's software version, Bluetooth version and MAC address, filled
 * through setters and printed by toString.
 */
package com.zensatix.healthdata.entity;

public class DeviceInfo {

    String softVersion;
    String btVersion;
    String mac;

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

    @Override
    public String toString() {
        // Fields that were never set print as the word null, because string concatenation renders
        // a null reference as that text.
        return "VB10DeviceInfo [softVersion=" + softVersion + ", btVersion=" + btVersion + ", mac=" + mac + "]";
    }
}
