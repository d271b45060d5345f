package net.welvalix.sifa.aclient.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.welvalix.sifa.aclient.ui";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30007008;
  public static final String VERSION_NAME = "3.0.7.8";
}
