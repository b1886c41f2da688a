package com.zalvono.dscam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zalvono.DScam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ww";
  public static final int VERSION_CODE = 888;
  public static final String VERSION_NAME = "3.5.1";
  // Fields from build type: release
  public static final String DEBUG_CACHE_DIR_PATH = null;
  public static final String DEBUG_FILES_DIR_PATH = null;
}
