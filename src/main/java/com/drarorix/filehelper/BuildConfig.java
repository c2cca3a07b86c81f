package com.drarorix.filehelper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.drarorix.filehelper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "znds";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "3.0.2";
}
