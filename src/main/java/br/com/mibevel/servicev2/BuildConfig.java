package br.com.mibevel.servicev2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "br.com.mibevel.servicev2";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "29e8ae492";
}
