package cn.taldalin.passwordbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.taldalin.passwordbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BAIDU";
  public static final int VERSION_CODE = 200;
  public static final String VERSION_NAME = "2.0.0";
}
