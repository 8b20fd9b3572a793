/*
 * Holds what is read out of one Android notification, as plain strings plus the raw Notification
 * object, for other code in the package to fill through the setters and read back. The message
 * list and the isOngoing flag have no accessors and are reached directly as package-visible and
 * public fields. toString joins everything into a labelled multi-line dump.
 */
package com.lenovo.bracelet.service.notification;

import android.app.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationInfo {

    String packageName, appName;
    /**
     * The only constructor always overwrites this starting value with its argument, which may
     * itself be null.
     */
    String defaultText = "unknow";
    String title, summary, currentMessage, info, time;
    /**
     * Starts empty rather than null, so toString can walk it without a null check.
     */
    List<String> message = new ArrayList<String>();
    public boolean isOngoing;

    Notification notification;

    /**
     * Only the package name, default text and notification are set here; title, summary and the
     * other strings stay null until their setters run, and toString prints them as "null".
     */
    public NotificationInfo(String packageName, String defaultText, Notification notification) {
        super();
        this.packageName = packageName;
        this.defaultText = defaultText;
        this.notification = notification;

    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCurrentMessage(String currentMessage) {
        this.currentMessage = currentMessage;
    }

    public String getCurrentMessage() {
        return currentMessage;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    @Override
    @Deprecated
    public String toString() {

        // Each entry becomes a line such as message[0]Hello followed by a newline; with no entries
        // the builder stays empty.
        StringBuilder string_message = new StringBuilder();
        if (message.size() > 0) {
            for (int i = 0; i < message.size(); i++) {
                string_message.append("message[" + i + "]" + message.get(i) + "\n");
            }
        }

        // The list block follows the "[ list message ]" label with no newline, so the first entry
        // shares that line; isOngoing comes last and has no trailing newline.
        String string = "[ packageName ] " + packageName + "\n[ appName ] " + appName + "\n[ defaultText ] "
                + defaultText + "\n[ title ] " + title + "\n[ summary ] " + summary + "\n[ currentMessage ] " + currentMessage
                + "\n[ list message ]" + string_message.toString() + "[ info ] " + info + "\n[ time ] " + time
                + "\n[ isOngoing ]" + isOngoing;

        return string;
    }
}
