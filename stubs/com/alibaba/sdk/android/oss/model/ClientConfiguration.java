// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss; Maven Central serves only
// the 2.x SDK, whose classes differ): connection settings.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
    private int connectTimeout = 30 * 1000;
    private int socketTimeout = 30 * 1000;

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    /**
     * Ignored here; the SDK caps its open connections with it.
     */
    public void setMaxConnections(int count) {
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
