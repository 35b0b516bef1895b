package com.fensalix.bfolders.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fensalix.bfolders.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 5701;
  public static final String VERSION_NAME = "5.7.1";
}
