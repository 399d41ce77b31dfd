package br.com.mibevel.store;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibevel.sawary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SawaryProduction";
  public static final int VERSION_CODE = 421133;
  public static final String VERSION_NAME = "10.202.44";
  // Field from product flavor: Sawary
  public static final String FLAVOR_store = "Sawary";
  // Field from product flavor: Production
  public static final String FLAVOR_service = "Production";
}
