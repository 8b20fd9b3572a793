/*
 * Checks the update server once on a background thread by requesting ctrl?CtrlType=testConnect. It
 * posts SUS_TESTSERVER_RESP carrying "SUCCESS" only when the reply is exactly "OK", and "FAIL"
 * otherwise. The construction time in milliseconds acts as the request's id and comes back as
 * "testSUSServerId", which SusManager passes to the global listener as the affair id.
 */
package com.lenovo.lps.sus.task;

import android.os.Message;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.query.EventCodes;

public class ServerTestThread extends Thread {

    private long startTime = -1;

    public ServerTestThread() {
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void run() {
        boolean bSuccess = false;
        String result = CommonUtils.sendRequest(CommonUtils.getServerUrl() + "ctrl?CtrlType=testConnect", true,
                3000);
        if (result != null && result.length() > 0) {
            if ("OK".equals(result))
                bSuccess = true;
        }
        String SUSGoingOrNot = bSuccess ? "SUCCESS" : "FAIL";
        if (null == SUSGoingOrNot || SUSGoingOrNot.length() <= 0) {
            SUSGoingOrNot = "FAIL";
        }

        Message msg = new Message();
        msg.what = EventCodes.getCode(EventCodes.SUS_TESTSERVER_RESP);
        msg.obj = SUSGoingOrNot;
        msg.getData().putLong("testSUSServerId", startTime);
        SusManager.sendMessage(msg);
    }

}
