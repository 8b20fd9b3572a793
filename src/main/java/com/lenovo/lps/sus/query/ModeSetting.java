/*
 * Holds a query status and a query mode. The status is stored exactly as given, while the mode is
 * kept within MODE_OFF to MODE_ON.
 */
package com.lenovo.lps.sus.query;

/**
 * This class is for ModeSetting, including
 * for two value as MODE_ON and MODE_OFF,
 * one status and one mode when querying.
 */
public class ModeSetting {
	/**
	 * The MODE_ON is for start status;
	 * the MODE_OFF is for stop status.
	 */
	public static final int MODE_ON = 1;
	public static final int MODE_OFF = 0;

	/**
	 * The status is for current status of querying.
	 */
	private int status = 0;

	/**
	 * The mode is for mode of querying.
	 */
	private int mode = 0;

	/**
	 * Get the current status of querying.
	 *
	 * @return the status of querying.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Set the status of querying.
	 *
	 * @param s the status' value for set method
	 */
	public void setStatus(final int s) {
		this.status = s;
	}

	/**
	 * Get the current mode for checking.
	 *
	 * @return the current mode for checking.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Set the mode for checking.
	 *
	 * @param m the mode's value for set method
	 */
	public void setMode(final int m) {
		// Out-of-range values fall back to MODE_ON rather than being rejected: setMode(5) and
		// setMode(-1) both store 1.
		if (m < MODE_OFF || m > MODE_ON) {
			this.mode = 1;
		} else {
			this.mode = m;
		}

	}
}
