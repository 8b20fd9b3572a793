/*
 * Holds a sender number and the message text, set through setters, and subclasses encode both in
 * getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for a short message: the sender's number and the text. Both read null until set.
 */
public abstract class ISMSData {
    String number;
    String content;

    /**
     * 电话号码
     */
    public String getNumber() {
        return number;
    }

    /**
     * Stores the value as given; neither setter checks its value.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * 短信内容
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public abstract byte[] getBytes();
}
