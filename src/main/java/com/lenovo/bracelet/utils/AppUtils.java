/*
 * Static helpers shared across the app. init copies density and width from the display metrics,
 * while dip2px reads the density on each call. The update helpers search the hex folder under
 * external files: getLocalLastVersionFileName finds the newest file by suffix, getLocalLastVersion
 * strips the suffix, and checkIfNeedUpdateDeviceSw compares the result with the band's version.
 * isNextVersion and noteUpdateNextVersion share a per-account "_noRemindVersion" entry in the
 * sp_users preferences, keyed on the offered fw and BT versions.
 */
package com.lenovo.bracelet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.feedback.util.BitmapUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Screen metrics, installed-app checks and the state of the band update (which update files are
 * on the phone, and whether the band needs them).
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /** Screen density and width, filled by init. */
    public static float density = 1.0f;
    /**
     * density stays 1.0 and widthPixels stays 0 until init runs.
     */
    public static int widthPixels;

    /** Set when the band's BT or firmware version is older than the update file on the phone. */
    public static boolean btNeedUpdate;
    public static boolean fwNeedUpdate;
    public static boolean needShowUpdateDeviceDialog;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        widthPixels = dm.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Clears the session and the update state, as after a logout.
     */
    public static void reset() {
        // The band flags are cleared after BraceletUtils.reset, so an update prompt is not carried
        // into the next session.
        BraceletUtils.reset();
        btNeedUpdate = false;
        fwNeedUpdate = false;
        needShowUpdateDeviceDialog = false;
    }

    public static boolean hasInstalledApp(Context context, String packageName) {
        // Flags 0 asks for no extra package details; a NameNotFoundException means the package is
        // absent.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean[] hasInstalledApps(Context context, String[] packageNames) {
        // Results line up with packageNames by index.
        boolean[] result = new boolean[packageNames.length];
        for (int i = 0; i < packageNames.length; i++) {
            result[i] = hasInstalledApp(context, packageNames[i]);
        }
        return result;
    }

    /**
     * A copy of the bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        return BitmapUtil.getRoundBitmap(bitmap, pixels);
    }

    /**
     * Appends the message to the day's log file under vbLogFolder, in test mode only.
     */
    public static void noteLog(String msg, String logFile) {
        if (L.TestMode) {
            // Entries are grouped in one folder per day, named by TimeTools.getDayTag; each entry
            // starts with a millisecond timestamp.
            File dir = new File(BraceletUtils.vbLogFolder, TimeTools.getDayTag(System.currentTimeMillis()));
            FileUtils.addString2File(new File(dir, logFile),
                    "\n" + TimeUtils.sdf_ymdhmsS.format(System.currentTimeMillis()) + "\n" + msg + "\n");
        }
    }

    public static String suffix(NetRequest.VersionType type) {
        // Only BT_VERISON files end in ".hex"; every other type uses ".bin".
        return type == NetRequest.VersionType.BT_VERISON ? ".hex" : ".bin";
    }

    /**
     * The folder of the downloaded update files, where the version checks look for them.
     */
    public static File hexDir(Context context) {
        return new File(context.getExternalFilesDir(null), BraceletUtils._HEX_DIR);
    }

    /**
     * The highest-sorting update file of this type in the hex folder, or null when there is none.
     */
    public static String getLocalLastVersionFileName(Context context, NetRequest.VersionType type) {
        final String suffix = suffix(type);
        // list returns null when the folder is missing, and that case is handled below like an
        // empty folder.
        String[] names = hexDir(context).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(suffix);
            }
        });
        if (names == null || names.length == 0) {
            return null;
        }
        // Plain string order decides which file is newest: of "B02.hex" and "B10.hex", "B10.hex"
        // sorts last and is returned.
        Arrays.sort(names);
        return names[names.length - 1];
    }

    /**
     * The version of the newest local update file: its name without the suffix.
     */
    public static String getLocalLastVersion(Context context, NetRequest.VersionType type) {
        String name = getLocalLastVersionFileName(context, type);
        // Strips the suffix, so "B10.hex" gives "B10".
        return name == null ? null : name.substring(0, name.length() - suffix(type).length());
    }

    /**
     * True when a local update file is newer than the band's version (compared as text, ignoring
     * case, as the version checks do).
     */
    public static boolean checkIfNeedUpdateDeviceSw(Context context, NetRequest.VersionType type, String deviceVersion) {
        String local = getLocalLastVersion(context, type);
        L.i(TAG, type + " local = " + local + ", device = " + deviceVersion);
        // Both sides are trimmed, and a missing local file or unknown band version means no
        // update; a local "b11" against a band "B10" compares greater, so the result is true.
        return local != null && deviceVersion != null && local.trim().compareToIgnoreCase(deviceVersion.trim()) > 0;
    }

    private static String offeredVersion(SharedPreferences sp) {
        // Joins the offered fw and BT versions as "fw/bt", using empty text for either one that is
        // missing, so a change to either version counts as a new offer.
        return sp.getString(UserFiled.updateFwVersion, "") + "/" + sp.getString(UserFiled.updateBtVersion, "");
    }

    /**
     * False when this account chose not to be reminded again of the update now on offer.
     */
    public static boolean isNextVersion(Context context, String lenovoid) {
        SharedPreferences sp = context.getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE);
        // With no stored choice the lookup gives null, equals fails and the result is true.
        return !offeredVersion(sp).equals(sp.getString(lenovoid + "_noRemindVersion", null));
    }

    /**
     * Records that this account does not want to be reminded of the update now on offer.
     */
    public static void noteUpdateNextVersion(Context context, String lenovoid) {
        SharedPreferences sp = context.getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE);
        // commit writes synchronously, so isNextVersion sees the choice at once.
        sp.edit().putString(lenovoid + "_noRemindVersion", offeredVersion(sp)).commit();
    }
}
