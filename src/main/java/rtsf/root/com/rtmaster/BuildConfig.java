package rtsf.root.com.rtmaster;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rtsf.root.com.rtmaster";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RoTaiMaster";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.0.12";
}
