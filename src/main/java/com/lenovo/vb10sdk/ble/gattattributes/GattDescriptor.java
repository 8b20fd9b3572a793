/*
 * Holds a constant GATT descriptor UUID used to switch characteristic notifications.
 */
package com.lenovo.vb10sdk.ble.gattattributes;

import java.util.UUID;

public class GattDescriptor {
	/**
	 * The standard Client Characteristic Configuration descriptor (0x2902). Writing it switches
	 * notifications of its characteristic on or off.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
