package com.app.childspring;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
