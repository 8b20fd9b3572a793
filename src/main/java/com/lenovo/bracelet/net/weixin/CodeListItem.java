/*
 * Pairs a device_id string with a ticket string in public fields.
 */
package com.lenovo.bracelet.net.weixin;

public class CodeListItem {
	public String device_id;

	public String ticket;
}
