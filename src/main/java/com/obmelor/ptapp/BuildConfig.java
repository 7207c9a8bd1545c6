package com.obmelor.ptapp;

/** Generated Android configuration. */
public final class BuildConfig {
  /** Current build variant. */
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
  /** Application ID set by the AndroidManifest and configs. */
  public static final String APPLICATION_ID = "com.obmelor.ptapp";

  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "1.0.0";
}
