package com.lenovo.bracelet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.http.token.TokenAsynTask;
import com.lenovo.bracelet.http.token.TokenRespone;
import com.lenovo.bracelet.net.model.FwVersionReleaseRet;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.net.model.UserInfoRet;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.stub.ServerStore;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;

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
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("bracelet.server.data", Files.createTempDirectory("bracelet-server").toString());
        BraceletServer.start();
    }

    /** Runs the main looper until the answer of a background request has come back. */
    private static void await(Object[] result) throws InterruptedException {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
    }

    private BaseHttpRespone call(final String what) throws InterruptedException {
        final Object[] result = {null};
        HttpAsynTask.HttpResultListener l = new HttpAsynTask.HttpResultListener() {
            public void onResult(BaseHttpRespone t) {
                result[0] = t;
            }
        };
        if (what.equals("user")) {
            NetRequest.getUserInfo(context, l);
        } else if (what.equals("upload")) {
            NetRequest.uploadUserInfo(context, "1", new UserInfo("170", "60", 1, "0", "Ann", "0", "0", null), l);
        } else {
            NetRequest.getVersion(context, NetRequest.VersionType.BT_VERISON, "F0:13:C3:00:01:01", l);
        }
        await(result);
        return (BaseHttpRespone) result[0];
    }

    private void signIn() throws InterruptedException {
        final Object[] token = {null};
        NetRequest.getToken(context, "1005", new TokenAsynTask.HttpTokenResultListener() {
            public void onResult(TokenRespone t) {
                token[0] = t.getToken();
            }
        });
        await(token);
        BraceletUtils.token = (String) token[0];
    }

    @Test
    public void signedInUserInfoGoesUpAndComesBack() throws Exception {
        signIn();
        assertFalse(NetRequest.isAvailable(call("user").getRetstring()));
        assertEquals("10000", call("upload").getRetcode());
        BaseHttpRespone back = call("user");
        assertTrue(NetRequest.isAvailable(back.getRetstring()));
        List<UserInfoRet> list = BraceletUtils.gson.fromJson(back.getRetstring(), new TypeToken<List<UserInfoRet>>() {
        }.getType());
        assertEquals("170", BraceletUtils.gson.fromJson(list.get(0).personalSetting, UserInfo.class).height);
    }

    private boolean download(FwVersionReleaseRet release, String md5) throws InterruptedException {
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
        await(ok);
        return (Boolean) ok[0];
    }

    @Test
    public void updateFileIsKeptOnlyWhenItsMd5Matches() throws Exception {
        signIn();
        ServerStore.publishFirmware("ble", "V0.12", "hex lines".getBytes("utf-8"), null);
        List<FwVersionReleaseRet> releases = BraceletUtils.gson.fromJson(call("version").getRetstring(),
                new TypeToken<List<FwVersionReleaseRet>>() {
                }.getType());
        FwVersionReleaseRet release = releases.get(0);

        assertFalse(download(release, "0123456789abcdef0123456789abcdef"));
        assertEquals(null, AppUtils.getLocalLastVersion(context, NetRequest.VersionType.BT_VERISON));

        assertTrue(download(release, release.md5));
        assertEquals("V0.12", AppUtils.getLocalLastVersion(context, NetRequest.VersionType.BT_VERISON));
        assertTrue(AppUtils.checkIfNeedUpdateDeviceSw(context, NetRequest.VersionType.BT_VERISON, "V0.11"));
        assertFalse(AppUtils.checkIfNeedUpdateDeviceSw(context, NetRequest.VersionType.BT_VERISON, "V0.12"));
    }
}
