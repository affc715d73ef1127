package net.jallanor.anysupportMobile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "net.jallanor.anysupportMobile";
  public static final String BUILD_TYPE = "debug";
}
