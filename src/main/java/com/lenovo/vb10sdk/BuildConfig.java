package com.lenovo.vb10sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
