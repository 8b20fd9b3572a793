/*
 * Posts tasks to the main thread's Looper, either immediately or after a delay in milliseconds,
 * from whatever thread calls it.
 */
package com.lenovo.lenovoabout.update.base;

import android.os.Handler;
import android.os.Looper;

public class UiTaskExcutor {
	Handler mMainHandler = new Handler(Looper.getMainLooper());
	
	public void execute(Runnable task){
		mMainHandler.post(task);
	}
	public void excute(Runnable task, long delay){
		mMainHandler.postDelayed(task, delay);
	}
}
