package br.com.mibevel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "br.com.mibevel";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "29e8ae492";
}
