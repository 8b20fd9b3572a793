/*
 * Combines the static fields of Build and Build.VERSION into one system information group by
 * merging two scanned groups.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.os.Build;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

public class SystemInfoGroupItem extends DebugGroupItem {

	public SystemInfoGroupItem() {
		super("系统信息", "系统相关的信息");

		this.merge(new StaticClassGroupItem(Build.class));
		this.merge(new StaticClassGroupItem(Build.VERSION.class));
	}
}
