package com.seldenix.vinscanner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
