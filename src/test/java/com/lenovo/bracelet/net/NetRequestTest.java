/*
 * Checks the firmware update path end to end: a user signs in, a firmware build is published on
 * the local server, NetRequest.getVersion fetches the release list, and the first release is
 * downloaded twice, once with a wrong MD5 and once with its own. The server's data directory comes
 * from a system property. The class points it at a new temporary directory before the server
 * starts and puts the old value back afterwards. Download callbacks arrive from background work,
 * so each download waits on ServerSession.until before its result is read.
 */
package com.lenovo.bracelet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.net.model.FwVersionReleaseRet;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.stub.ServerStore;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;

/**
 * The app's server calls against the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private static final String DATA = "bracelet.server.data";
    /**
     * Value the property had before this class ran, or null if it was unset; serverDataBack
     * restores it.
     */
    private static String data;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        data = System.getProperty(DATA);
        // A new temporary directory for each run, set before start() so that the server begins
        // with no firmware or users left from an earlier run.
        System.setProperty(DATA, Files.createTempDirectory("bracelet-server").toString());
        BraceletServer.start();
    }

    @AfterClass
    public static void serverDataBack() {
        // Null means the property was not set before, so it is cleared; System.setProperty would
        // throw on a null value.
        if (data == null) {
            System.clearProperty(DATA);
        } else {
            System.setProperty(DATA, data);
        }
    }

    private boolean download(FwVersionReleaseRet release, String md5) throws Exception {
        // One slot that stays null until a callback runs and then holds true or false; it is an
        // array so the anonymous listener can write to it.
        final Object[] ok = {null};
        NetRequest.downloadUpdateFile(context, release.url, release.version, NetRequest.VersionType.BT_VERISON, md5,
                new NetRequest.DownloadUpdateFileListener() {
                    public void onDownloadSuccess() {
                        ok[0] = true;
                    }

                    public void onDownloadFailed() {
                        ok[0] = false;
                    }
                });
        // Fails here if neither callback came within the wait, rather than unboxing null on the
        // next line.
        assertTrue(ServerSession.until(() -> ok[0] != null));
        return (Boolean) ok[0];
    }

    @Test
    public void updateFileIsKeptOnlyWhenItsMd5Matches() throws Exception {
        ServerSession.signIn("1005");
        ServerStore.publishFirmware("ble", "V0.12", "hex lines".getBytes("utf-8"), null);
        List<FwVersionReleaseRet> releases = BraceletUtils.gson.fromJson(ServerSession.answer(l -> NetRequest.getVersion(context,
                NetRequest.VersionType.BT_VERISON, "F0:13:C3:00:01:01", l)).getRetstring(),
                new TypeToken<List<FwVersionReleaseRet>>() {
                }.getType());
        FwVersionReleaseRet release = releases.get(0);

        // An MD5 other than the release's: the download reports failure and no local version is
        // recorded.
        assertFalse(download(release, "0123456789abcdef0123456789abcdef"));
        assertEquals(null, AppUtils.getLocalLastVersion(context, NetRequest.VersionType.BT_VERISON));

        // With the server's own MD5 the file is kept and V0.12 is recorded, so a band on V0.11
        // needs the update and one on V0.12 does not.
        assertTrue(download(release, release.md5));
        assertEquals("V0.12", AppUtils.getLocalLastVersion(context, NetRequest.VersionType.BT_VERISON));
        assertTrue(AppUtils.checkIfNeedUpdateDeviceSw(context, NetRequest.VersionType.BT_VERISON, "V0.11"));
        assertFalse(AppUtils.checkIfNeedUpdateDeviceSw(context, NetRequest.VersionType.BT_VERISON, "V0.12"));
    }
}
