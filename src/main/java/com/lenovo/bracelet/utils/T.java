/*
 * Shows short toasts through one shared Toast: the first call creates it with that context, later
 * calls only swap its text, and hide cancels it.
 */
package com.lenovo.bracelet.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
	static Toast t;
	
	public static void show(Context c, String msg) {
		if(t == null) {
			t = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
		}else {
			t.setText(msg);
		}
		t.show();
	}
	
	public static void show(Context c, int resid) {
		if(t == null) {
			t = Toast.makeText(c, resid, Toast.LENGTH_SHORT);
		}else {
			t.setText(resid);
		}
		t.show();
	}
	
	public static void hide() {
		if(t == null) {
			return;
		}
		t.cancel();
	}
}
