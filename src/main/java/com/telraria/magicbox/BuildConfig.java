package com.telraria.magicbox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.nsta.ereader2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nsta";
  public static final int VERSION_CODE = 254;
  public static final String VERSION_NAME = "2.6.2";
}
