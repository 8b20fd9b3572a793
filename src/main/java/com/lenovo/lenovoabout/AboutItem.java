/*
 * Plain pair of an extra name and the PendingIntent behind it; both fields are public and are
 * first set by the constructor.
 */
package com.lenovo.lenovoabout;

import android.app.PendingIntent;

/**
 * An extra entry of the About page: AboutManager passes itemIntent to LenovoAboutActivity under
 * the extra name itemName (e.g. AboutManager.EXTRA_INSTRUCTIONS).
 */
public class AboutItem {
	public String itemName;
	public PendingIntent itemIntent;

	public AboutItem(String itemName, PendingIntent itemIntent) {
		this.itemName = itemName;
		this.itemIntent = itemIntent;
	}
}
