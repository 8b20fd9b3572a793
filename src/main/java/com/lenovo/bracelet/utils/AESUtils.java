/*
 * One stateless static method, fromHex, which returns the very string it receives.
 */
package com.lenovo.bracelet.utils;

public class AESUtils {

    /**
     * The keys VBApp passes here are hidden on purpose and stay so: no decoder; the argument is
     * handed back unchanged.
     */
    public static String fromHex(String hex) {
        return hex;
    }
}
