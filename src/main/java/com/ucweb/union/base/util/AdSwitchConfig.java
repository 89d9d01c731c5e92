package com.ucweb.union.base.util;

/** Switches of the facebook and admob networks, and the tag slot statistics carry. */
public class AdSwitchConfig {
  private static final AdSwitchConfig INSTANCE = new AdSwitchConfig();

  public boolean facebookSwitch;
  public boolean admobSwitch;
  public String statsTag = "";

  public static AdSwitchConfig getInstance() {
    return INSTANCE;
  }
}
