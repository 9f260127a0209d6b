package com.cytavel.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cytavel.app";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "OBT";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.3.1";
}
