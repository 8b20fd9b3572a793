/*
 * Runs a one-shot timeout: posting the runnable on a Handler makes onTimeOut of the stored
 * callback fire after the delay, unless removeCallBack first clears the callback and removes the
 * pending post. Timing starts from the two-argument constructor or from setOnTimeOutCallBack. new
 * Handler() binds to the creating thread's Looper, so the object must be built on a thread with a
 * Looper, and the callback runs there.
 */
package com.lenovo.vb10sdk.utils;

import android.os.Handler;

public class TimeOutUtil
{

    Handler handler = new Handler();

    ITimeOutCallBack timeOutCallBack;

    /**
     * The null check makes a cleared callback a no-op.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run()
        {
            if (timeOutCallBack != null)
            {
                timeOutCallBack.onTimeOut();
            }
        }
    };
    
    public TimeOutUtil() {
    }

    public TimeOutUtil(ITimeOutCallBack timeOutCallBack, int delayMilSeconds)
    {
        this.timeOutCallBack = timeOutCallBack;
        handler.postDelayed(runnable, delayMilSeconds);
    }

    /**
     * Earlier posts are not removed, so a second call before the first delay ends schedules a
     * second run. Both runs call the latest callback.
     */
    public void setOnTimeOutCallBack(ITimeOutCallBack timeOutCallBack, int delayMilSeconds)
    {
        this.timeOutCallBack = timeOutCallBack;
        handler.postDelayed(runnable, delayMilSeconds);
    }

    /**
     * Clearing the callback and removing every pending post of the runnable stops the timeout. A
     * later setOnTimeOutCallBack can start a new one.
     */
    public void removeCallBack()
    {
        timeOutCallBack = null;
        if (handler != null && runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
    }

    public interface ITimeOutCallBack
    {
        public void onTimeOut();
    }
}
