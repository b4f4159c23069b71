package com.jalrera.kiss.view10;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "enano.kiss.kiss3";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.03";
    public static final int VERSION_CODE = 37;
}
