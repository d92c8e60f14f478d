package com.jalnetia.xheducation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnetia.xheducation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kj2100";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean LOG_DEBUG = false;
}
