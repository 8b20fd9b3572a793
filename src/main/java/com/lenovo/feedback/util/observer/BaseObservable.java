/*
 * Broadcasts typed messages to registered observers on the main thread: update posts a Message
 * through a main-looper Handler, and handleMessage hands it to each observer whose interest
 * accepts the type. Registration calls lock the same set that the delivery loop locks, and a
 * duplicate register is ignored.
 */
package com.lenovo.feedback.util.observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseObservable {

	private Set<BaseObserver> mObservers = new HashSet<BaseObserver>();

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (mObservers) {
				Iterator<BaseObserver> it = mObservers.iterator();
				while (it.hasNext()) {
					BaseObserver o = it.next();
					if(o.interest(msg.what)){
						o.onUpdate(msg.what ,msg.obj);
					}
				}
			}
		}
	};

	public void register(BaseObserver observer) {
		synchronized (mObservers) {
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}


	public void unregister(BaseObserver observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	public void unregisterAll() {
		synchronized (mObservers) {
			mObservers.clear();
		}
	}

	public synchronized void update(int msgType,Object data) {
		// With no observers nothing is queued, so an observer registered later does not receive
		// this update.
		if (observerCount() == 0) {
			return;
		}

		Message msg = mHandler.obtainMessage(msgType);
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	public int observerCount() {
		return mObservers.size();
	}
}
