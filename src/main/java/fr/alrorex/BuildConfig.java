package fr.alrorex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.alrorex";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17700;
  public static final String VERSION_NAME = "1.7.7";
  // Fields from default config.
  public static final String BUILD_TIME = "2021-01-26T12:52Z";
  public static final String GIT_SHA = "eba8125";
}
