/*
 * Looks up a device ID for a SIM slot by trying three sources in order. First comes a reflected
 * multi-SIM utility object, then a reflected getDeviceIdGemini on TelephonyManager, and last the
 * plain TelephonyManager.getDeviceId, which ignores the slot.
 */
package com.lenovo.lps.sus.protocol;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimManager {
    public static final int SIM_SLOT_ONE = 0;
    public static final int SIM_SLOT_TWO = 1;

    private static final String MULTI_SIM_UTILS_CLASS = "android.provider.MultiSIMUtils";
    private static final String GET_DEFAULT_METHOD = "getDefault";


    /**
     * Null when the utility class or its getDefault method is absent, which makes every slot
     * lookup here return null.
     */
    private Object multiSimUtils;
    private static SimManager instance = null;

    private SimManager(Context ctx) {
        multiSimUtils = ReflectUtil.invokeStaticMethod(MULTI_SIM_UTILS_CLASS, GET_DEFAULT_METHOD,
                new Class<?>[]{Context.class}, ctx);
    }

    /**
     * Lazily creates one shared instance; only the first caller's Context is used to build it.
     */
    public static synchronized SimManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new SimManager(ctx);
        }
        return instance;
    }

    public String getDeviceIdForSlot(int slot) {
        return (String) invokeOnSimUtils("getDeviceId", slot);
    }

    private Object invokeOnSimUtils(String methodName, int slot) {
        if (multiSimUtils == null) {
            return null;
        }
        return ReflectUtil.invokeMethod(multiSimUtils, methodName,
                new Class<?>[]{int.class}, slot);
    }

    public static String resolveDeviceId(Context ctx, int slot) {
        String devId = SimManager.getInstance(ctx).getDeviceIdForSlot(slot);
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty string counts as missing, the same as null.
        if (devId == null || devId.length() == 0 ) {
            devId = (String) ReflectUtil.invokeMethod(tm, "getDeviceIdGemini", new Class<?>[]{int.class}, slot);
        }
        if (devId != null &&  devId.length() != 0) {
            return devId;
        }
        return tm.getDeviceId();
    }
}
