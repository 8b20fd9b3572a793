/*
 * Shows short or long toasts from any thread by posting each one to the main thread through
 * UiTaskExcutor. The enable flag is checked at call time, so setEnable(false) does not cancel
 * toasts already posted.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	UiTaskExcutor mUiTaskExcutor = new UiTaskExcutor();
	Context mContext;
	boolean isEnable = true;
	
	public ToastHelper(Context context) {
		mContext = context;
	}
	
	public void setEnable(boolean enable){
		this.isEnable = enable;
	}
	
	/**
	 * Each overload captures its argument as final for the posted Runnable; the int overloads take
	 * a string resource id that Toast.makeText resolves.
	 */
	public void shortToast(final String toast){ 
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	public void shortToast(final int toastResId){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, toastResId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	public void longToast(final String toast){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	public void longToast(final int toastResId){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, toastResId, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
