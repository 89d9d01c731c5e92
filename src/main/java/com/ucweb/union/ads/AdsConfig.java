package com.ucweb.union.ads;

public final class AdsConfig {
  /** On: ad requests take the debug builder and the debug URL overrides. */
  public static boolean DEBUG_MODE = false;

  private AdsConfig() {
  }
}
