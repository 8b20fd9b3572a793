/*
 * Runs a task repeatedly on the Looper thread that created the Handler, waiting mEvery
 * milliseconds before the first run and between runs. start is ignored while already running, and
 * stop cancels the pending run.
 */
package com.lenovo.lenovoabout.update.base;

import android.os.Handler;

public class HandlerTimer {
	
	Runnable mTask;
	Handler mHandler = new Handler();
	
	long mEvery; 
	boolean mRunning = false;
	
	public HandlerTimer(Runnable task, long every) {
		mTask = task;
		mEvery = every;
	}
	
	public void start() {
		if(mRunning) {
			return;
		}
		mRunning = true;
		mHandler.removeCallbacks(mInnerTask);
		mHandler.postDelayed(mInnerTask, mEvery);
	}
	
	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mInnerTask);
	}
	
	Runnable mInnerTask = new Runnable() {
		@Override
		public void run() {
			mTask.run();
			mHandler.removeCallbacks(mInnerTask);
			// If the task called stop, mRunning is now false and no further run is scheduled.
			if(!mRunning) {
				return;
			}
			mHandler.postDelayed(mInnerTask, mEvery);
		}
	};
}
