/*
 * Builds a debug group named after a class, whose rows come from ClassInvoker scanning that
 * class's static fields; each reported label and result becomes a NORMAL row titled
 * ClassName.label.
 */
package com.lenovo.lenovoabout.debug.item.base;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.update.base.ClassInvoker;

public class StaticClassGroupItem extends DebugGroupItem {

	public StaticClassGroupItem(Class cls) {
		super(cls.getSimpleName(), "scan all static fields");
		final String name = cls.getSimpleName();
		ClassInvoker invoker = new ClassInvoker();
		// Exceptions from the scan are ignored, leaving whatever rows were reported before the
		// failure.
		try {
			invoker.scanAllStaticField(cls, new ClassInvoker.InvokeNonParamListener() {

				@Override
				public void onResult(String label, String result) {
					StaticClassGroupItem.this.add(new DebugChildItem(name + "." + label, result,
							DebugItem.LEVEL.NORMAL));
				}

			});
		} catch (Exception e) {

		}
	}
}
