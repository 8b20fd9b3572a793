/*
 * Holds five fixed boolean constants, all true except defaultOff.
 */
package com.lenovo.lps.sus.protocol;

public interface UpdateFlags {

	boolean defaultOff = false;

	boolean enabledByDefault = true;

	boolean checkOnWifi = true;

	boolean autoDownload = true;

	boolean autoInstall = true;
}
