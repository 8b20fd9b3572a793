/*
 * Holds a shared string key named for a list of about items.
 */
package com.lenovo.lenovoabout.utils;

public class AboutItemKey {
    public static final String KEY_ABOUT_LIST = "key_about_list";
}
