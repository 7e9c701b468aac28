package com.galrizo.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galrizo.mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 334;
  public static final String VERSION_NAME = "3.3.4";
}
