/*
 * Prepares the update server and the update SDK for a test. start points UpdateServer at a data
 * folder, clears the process-wide SDK and About-library state, initializes SusController, and then
 * starts the server; that order lets the server come up against a reset SDK. wifi makes a
 * connected Wi-Fi network the phone's active one.
 */
package com.lenovo.lenovoabout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lenovoabout.update.UpdateStatus;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.stub.UpdateServer;
import com.lenovo.lps.sus.task.SusController;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Test helper: the stand-in update server for the app, and the phone on Wi-Fi. */
public final class UpdateSession {

    /** Starts the update server with its releases in data, from a clean update SDK. */
    public static void start(Context app, File data) throws Exception {
        // UpdateServer.DATA names a system property, so the folder is seen process-wide and must
        // be set before the server starts.
        System.setProperty(UpdateServer.DATA, data.getPath());
        // the SDK's and the About library's process-wide state, which other tests' starts leave behind
        SUSSetting.finishAllAffair();
        // Marks any check or download left running as finished, so the next check is not held back
        // by stale busy flags.
        UpdateStatus.getInstance(app.getPackageName()).markCheckingUpdateFinished();
        UpdateStatus.getInstance(app.getPackageName()).markDownloadingUpdateFinished();
        SusController.init(app);
        UpdateServer.start(app);
    }

    /** The phone's active network: a connected Wi-Fi. */
    public static void wifi(Context app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Describes a connected Wi-Fi network that is available and connected; the 0 is the
        // subtype.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, true);
        // Registers it both as the Wi-Fi entry and as the active network, so code that asks either
        // way sees Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
