package com.insight.sdk;

public final class ISBuildConfig {
  /** Version code of the loader that carries this SDK. */
  public static final int LOADER_VERSION_CODE = 107;

  private ISBuildConfig() {
  }
}
