package com.zendevan.android;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String ZENDEVAN_SDK_VERSION = "1.3.35";
    public static final String LIBRARY_PACKAGE_NAME = "com.zendevan.android";
}
