/*
 * Runs a whole sync against the server and band that BraceletServer and BandSession start, with
 * one upgrade result seeded in UpgradeResultDB. It waits until the server holds a new result and
 * the local table is empty, then checks the band address and versions in the JSON the server
 * received. The key and IV system properties, the token and the band session are process-wide, so
 * tearDown() clears them for the tests that follow.
 */
package com.lenovo.vb10sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.vb10sdk.db.UpgradeResultDB;
import com.lenovo.vb10sdk.entity.VB10UpgradeResult;
import com.lenovo.vb10sdk.stub.BandRadio;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The SDK reports the last band upgrade's result to the stand-in server at the end of a sync,
 * encrypted with the key and IV the SDK and server share, and drops it once the server has it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeResultUploadTest {

    @After
    public void tearDown() {
        System.clearProperty(AESUtils.KEY_PROPERTY);
        System.clearProperty(AESUtils.IV_PROPERTY);
        BraceletUtils.token = null;
        BandSession.stop();
    }

    @Test
    public void upgradeResultGoesUpAfterSync() throws Exception {
        System.setProperty(AESUtils.KEY_PROPERTY, "k3y-0f-the-5erv3");
        System.setProperty(AESUtils.IV_PROPERTY, "1v-0f-the-server");
        BraceletServer.start();
        ServerSession.signIn("10086000003");
        BandSession.start();
        // Counting first lets the wait below notice this test's upload even when the server still
        // holds results from earlier tests.
        int before = BraceletServer.upgradeResults().size();
        // the result of this band's last upgrade, kept by the SDK since then
        SharePreferencesUtils.putString(VBApp.appContext, SharePreferencesUtils.MAC, BandRadio.ADDRESS);
        // The table is emptied first, so the seeded result is the only one queued.
        UpgradeResultDB.getInStance(VBApp.appContext).clear();
        VB10UpgradeResult result = new VB10UpgradeResult();
        result.upgradeType = "2";
        result.sourceVersion = "V00.00.44";
        result.tagetVersion = "V00.00.45";
        result.result = "0";
        result.resultInfo = "ok";
        UpgradeResultDB.getInStance(VBApp.appContext).insertUpgradeResult(result);
        BandSession.bind();
        // Both conditions are awaited because the row is dropped only once the server has it;
        // checking just the count could read the table too early.
        ServerSession.until(() -> BraceletServer.upgradeResults().size() > before
                && UpgradeResultDB.getInStance(VBApp.appContext).queryUpgradeResults() == null);

        List<String> results = BraceletServer.upgradeResults();
        // The last entry is this test's upload.
        JsonObject sent = JsonParser.parseString(results.get(results.size() - 1)).getAsJsonObject();
        assertEquals(BandRadio.ADDRESS, sent.get("devmac").getAsString());
        assertEquals("V00.00.44", sent.get("sourceversion").getAsString());
        assertEquals("V00.00.45", sent.get("targetversion").getAsString());
        assertNull(UpgradeResultDB.getInStance(VBApp.appContext).queryUpgradeResults());
    }
}
