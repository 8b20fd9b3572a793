package com.lenovo.bracelet.ble;

/**
 * Callback that receives a new status as a single int code.
 */
public interface IBleListener {
	public void notifyStateChanged(int status);
}
