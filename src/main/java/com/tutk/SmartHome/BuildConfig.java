package com.tutk.SmartHome;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dayang.simplehome";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dayangHome";
    public static final int VERSION_CODE = 2017040601;
    public static final String VERSION_NAME = "1.0.1.53";
}
