package com.zenroro.analyzer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenroro.analyzer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 139;
  public static final String VERSION_NAME = "5.8";
}
