package com.lenovo.bracelet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
