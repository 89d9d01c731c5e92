package com.ucweb.union.ads.newbee.request;

/** A Newbee ad request handed to a NewbeeAdapter. */
public class NewbeeRequest {
  /** Called before each adapter is made; nothing needs setting up on this host. */
  public static void prepare() {
  }
}
