package com.qm.marry;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.qm.marry.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 22103;
  public static final String VERSION_NAME = "2.2.103";
}
