/*
 * Holds a channel value, several contact strings, an icon resource id and three flags, and carries
 * them between Android components as a Parcelable. Each constructor overrides the built-in field
 * defaults only for the parameters it takes. writeToParcel and the Parcel constructor must list
 * the fields in the same order, because a Parcel is read back by position.
 */
package com.lenovo.lenovoabout.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class AboutItem implements Parcelable {
    private String mChanelValue = "all";
    private String mSinaName = "@ExampleContacts";
    private String mSinaUrl = "http://weibo.example/example_account";
    private String mQQGroupNum = "100000000";
    private String mEmailAddress = "support@mail.example";
    private String mWeixin = "example_account";
    private String mBBS = "http://weibo.example/example_account";
    private int mResIcon = -1;
    private boolean bAutoUpdate = true;
    private boolean bRowVersion = false;
    private boolean bCmcc = false;

    /**
     * mWeixin and mBBS keep their field defaults here, and bCmcc stays false.
     */
    public AboutItem(String chanelValue,
                     String sinaWeiboName,
                     String sinaWeiboUrl,
                     String qqGroupNum,
                     String emailAddress,
                     int resIcon,
                     boolean isAutoUpdate,
                     boolean isRowVersion) {
        mChanelValue = chanelValue;
        mSinaName = sinaWeiboName;
        mSinaUrl = sinaWeiboUrl;
        mQQGroupNum = qqGroupNum;
        mEmailAddress = emailAddress;
        mResIcon = resIcon;
        bAutoUpdate = isAutoUpdate;
        bRowVersion = isRowVersion;
    }

    /**
     * Same as the eight-argument form, but it also sets bCmcc. mWeixin and mBBS still keep their
     * defaults.
     */
    public AboutItem(String chanelValue,
                     String sinaWeiboName,
                     String sinaWeiboUrl,
                     String qqGroupNum,
                     String emailAddress,
                     int resIcon,
                     boolean isAutoUpdate,
                     boolean isRowVersion,
                     boolean isCmcc) {
        mChanelValue = chanelValue;
        mSinaName = sinaWeiboName;
        mSinaUrl = sinaWeiboUrl;
        mQQGroupNum = qqGroupNum;
        mEmailAddress = emailAddress;
        mResIcon = resIcon;
        bAutoUpdate = isAutoUpdate;
        bRowVersion = isRowVersion;
        bCmcc = isCmcc;
    }

    /**
     * This is the only constructor that sets all eleven fields, the same set that writeToParcel
     * writes.
     */
    public AboutItem(String chanelValue,
                     String sinaWeiboName,
                     String sinaWeiboUrl,
                     String qqGroupNum,
                     String emailAddress,
                     String weixin,
                     String bbs,
                     int resIcon,
                     boolean isAutoUpdate,
                     boolean isRowVersion,
                     boolean isCmcc) {
        mChanelValue = chanelValue;
        mSinaName = sinaWeiboName;
        mSinaUrl = sinaWeiboUrl;
        mQQGroupNum = qqGroupNum;
        mEmailAddress = emailAddress;
        mWeixin = weixin;
        mBBS = bbs;
        mResIcon = resIcon;
        bAutoUpdate = isAutoUpdate;
        bRowVersion = isRowVersion;
        bCmcc = isCmcc;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: seven strings, then one
     * int, then three bytes. A boolean comes back true only when its byte is 1.
     */
    public AboutItem(Parcel in) {
        mChanelValue = in.readString();
        mSinaName = in.readString();
        mSinaUrl = in.readString();
        mQQGroupNum = in.readString();
        mEmailAddress = in.readString();
        mWeixin = in.readString();
        mBBS = in.readString();
        mResIcon = in.readInt();
        bAutoUpdate = in.readByte() == 1;
        bRowVersion = in.readByte() == 1;
        bCmcc = in.readByte() == 1;
    }

    public String getWeibo() {
        return mSinaName;
    }

    public String getWeiboURL() {
        return mSinaUrl;
    }

    public String getQQGroup() {
        return mQQGroupNum;
    }

    public String getEmail() {
        return mEmailAddress;
    }

    public String getWeixin() {
        return mWeixin;
    }

    public String getBBS() {
        return mBBS;
    }

    public int getIcon() {
        return mResIcon;
    }

    /**
     * Returns the value passed in as chanelValue; the class has no separate field for a project
     * name.
     */
    public String getProjectName() {
        return mChanelValue;
    }

    public boolean getAutoUpdate() {
        return bAutoUpdate;
    }

    public boolean getRowVersion() {
        return bRowVersion;
    }

    public boolean getCmcc() {
        return bCmcc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChanelValue);
        dest.writeString(mSinaName);
        dest.writeString(mSinaUrl);
        dest.writeString(mQQGroupNum);
        dest.writeString(mEmailAddress);
        dest.writeString(mWeixin);
        dest.writeString(mBBS);
        dest.writeInt(mResIcon);
        // Booleans are stored as the bytes 1 or 0, which the Parcel constructor maps back with an
        // == 1 test.
        dest.writeByte((byte) (bAutoUpdate ? 1 : 0));
        dest.writeByte((byte) (bRowVersion ? 1 : 0));
        dest.writeByte((byte) (bCmcc ? 1 : 0));
    }

    /**
     * CREATOR is declared with the raw Creator type, so code using this reference gets results
     * typed as Object and must cast them to AboutItem.
     */
    public static Creator getCreator() {
        return CREATOR;
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds an AboutItem from a
     * Parcel. newArray returns an array of nulls of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AboutItem createFromParcel(Parcel in) {
            return new AboutItem(in);
        }

        @Override
        public AboutItem[] newArray(int size) {
            return new AboutItem[size];
        }
    };
}
