/*
 * Request header model serialized to JSON for every send. The constructor takes the package name
 * from LocalConfigManager, and type, channel and sdkVersion come from constants.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.util.Constants;

/**
 * The "Header" part of every request: what is asked (mode), how many messages it carries, and
 * which application and SDK version ask.
 */
public class Header {
    /** NEW starts a topic, REPLY answers a message, ATTACH adds files to one, QUERY reads. */
    public enum Mode {
        NEW, REPLY, ATTACH, QUERY
    }

    private String type = Constants.Task.HeaderType.MsgType.MESSAGE.name();
    /**
     * The mode is also the query parameter of the send URL.
     */
    private Mode mode;
    /**
     * The number of messages carried; it stays 0 unless setCount is called.
     */
    private int count;
    private String packageName;
    private String channel = Constants.CHANNEL_DEFAULT;
    private String sdkVersion = Constants.SDK_VERSION;

    public Header(LocalConfigManager localCfgMgr) {
        packageName = localCfgMgr.getPackageName();
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
