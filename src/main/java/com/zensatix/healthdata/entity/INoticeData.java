/*
 * Stores a notice's title, text and source app once, at construction; getBytes in each subclass
 * builds the device bytes from them.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for an app notice: a title, the text and the app it came from.
 */
public abstract class INoticeData {
    String title;
    String content;
    Notic_Type mNotic_Type;

    /**
     * The app a notice comes from. Subclasses pick the frame header and message type by it.
     */
    public enum Notic_Type {
        WECAT,
        TWITTER,
        FACEBOOK,
        WHATSAPP
    }

    /**
     * Values are stored as given; a null title or content is not rejected here.
     */
    public INoticeData(String title, String content, Notic_Type noticType) {
        this.title = title;
        this.content = content;
        mNotic_Type = noticType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Notic_Type getNotic_Type() {
        return mNotic_Type;
    }

    public abstract byte[] getBytes();
}
