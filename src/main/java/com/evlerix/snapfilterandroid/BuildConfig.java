package com.evlerix.snapfilterandroid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evlerix.snapfilterandroid";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.3.6";
  public static final int VERSION_CODE = 134;
}
