/*
 * Base for a phone-call notification: it holds a number string and a call-state enum, and
 * subclasses supply the byte encoding.
 */
package com.zensatix.healthdata.entity;

public abstract class IIncomingCallData {
    String number;
    Phone_Type mPhone_Type;
    /**
     * Ordinals follow this declaration order, so reordering the constants changes any encoding
     * that relies on ordinal values.
     */
    public enum Phone_Type {
        Phone_ON,
        Phone_OFF,
        Phone_Lost,
        Phone_ON_Msg
    }

    /**
     * 电话号码
     * @return
     */
    public String getNumber() {
        return number;
    }

    /**
     * 电话号码
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /** 电话开关 */
    public void setPhoneType(Phone_Type phoneType) {
        mPhone_Type = phoneType;
    }

    /** 电话开关 */
    public Phone_Type getPhoneType() {
        return mPhone_Type;
    }

    /**
     * Neither argument is checked, so a null number or type is stored as given.
     */
    public IIncomingCallData(String number, Phone_Type phoneType) {
        super();
        this.number = number;
        mPhone_Type = phoneType;
    }

    public abstract byte[] getBytes();
}
