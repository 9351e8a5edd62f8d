package com.mivivel.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
