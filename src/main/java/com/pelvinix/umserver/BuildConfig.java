package com.pelvinix.umserver;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
