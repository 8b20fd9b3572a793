/*
 * Holds one mutable static flag, false until a caller sets it.
 */
package com.lenovo.bracelet.utils;

public class BuildUtils {
    public static boolean isKitKatOrHigher = false;
}
