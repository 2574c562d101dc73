package com.torbenia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
