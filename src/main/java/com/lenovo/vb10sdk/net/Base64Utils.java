/*
 * Static helpers over android.util.Base64 with the DEFAULT flag, so encoded text carries line
 * breaks; decode first turns the string into bytes with the platform charset.
 */
package com.lenovo.vb10sdk.net;

import android.util.Base64;

public class Base64Utils {

    public Base64Utils(){}
	
    static public byte[] decode(String data) throws Exception {

        byte[] decode = Base64.decode(data.getBytes(), Base64.DEFAULT);
        return decode;
    }
    
    static public String encode(byte[] data) throws Exception {

    	String encoded = new String(Base64.encode(data,  Base64.DEFAULT));
        return encoded;
    }
}
