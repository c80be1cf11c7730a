package com.welrotix.dtxzy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrotix.dtxzy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod_devTest";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.3";
  public static final String baseProd = "test";
  public static final String index = "1000";
  public static final boolean IS_DEBUG = true;
  public static final boolean IS_DEVICEID = true;
}
