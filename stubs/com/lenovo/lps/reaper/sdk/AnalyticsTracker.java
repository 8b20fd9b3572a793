/*
 * Stand-in for AnalyticsTracker of the maker's analytics SDK (com.lenovo.lps.reaper.sdk), which no
 * package registry serves. Instead of uploading, it records each event it is given, in order, once
 * initialized; getEvents() reads them, and showLog(true) also logs each one.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    /** One tracked event; a user action has no label, value or extras. */
    public static class Event {
        public final String category;
        public final String action;
        public final String label;
        public final int value;
        public final ParamMap extras;

        Event(String category, String action, String label, int value, ParamMap extras) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.extras = extras;
        }

        @Override
        public String toString() {
            return category + "/" + action + " " + label + " " + value + " " + extras;
        }
    }

    private final List<Event> events = new ArrayList<Event>();
    private Context context;
    private boolean showLog;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap extras) {
        record(new Event(category, action, label, value, extras));
    }

    public void trackUserAction(String action, String value) {
        record(new Event(action, value, null, 0, null));
    }

    public void showLog(boolean show) {
        showLog = show;
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    private synchronized void record(Event event) {
        if (context == null) {
            return;
        }
        events.add(event);
        if (showLog) {
            Log.i(TAG, event.toString());
        }
    }
}
