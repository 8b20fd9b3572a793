/*
 * Software fields serialized as the SoftEnvironment part. init reads the OS release and the
 * default locale at call time, for example "en_US", and takes the package and version from
 * LocalConfigManager.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import android.os.Build;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;

import java.util.Locale;

/**
 * The "SoftEnvironment" part of every request: the system and the application.
 */
public class SoftEnvironment {
    private String osVersion;
    private String language;
    private String packageName;
    private String versionName;

    public void init(LocalConfigManager localCfgMgr) {
        osVersion = Build.VERSION.RELEASE;
        language = Locale.getDefault().toString();
        packageName = localCfgMgr.getPackageName();
        versionName = localCfgMgr.getVersionName();
    }
}
