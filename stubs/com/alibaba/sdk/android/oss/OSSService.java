// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss; Maven Central serves only
// the 2.x SDK, whose classes differ): holds the global settings (endpoint, signing, clock offset, timeouts) that buckets and
// files use.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
    String hostId;
    TokenGenerator tokenGenerator;
    long clockOffsetMillis;
    ClientConfiguration configuration = new ClientConfiguration();

    OSSService() {
    }

    /**
     * Ignored in this stub; the SDK keeps the context for its own work.
     */
    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * Ignored in this stub, unlike the SDK, which uses it as the default ACL of buckets.
     */
    public void setGlobalDefaultACL(AccessControlList acl) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
        this.tokenGenerator = generator;
    }

    /** The server's time, kept as an offset from the phone's clock for request dates. */
    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        clockOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public OSSBucket getOssBucket(String name) {
        return new OSSBucket(name);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }

    public String host(OSSBucket bucket) {
        return bucket.getBucketName() + "." + hostId;
    }

    public TokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }

    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public ClientConfiguration getClientConfiguration() {
        return configuration;
    }
}
