package com.ucweb.union.ads.newbee.request;

/** Carries out a NewbeeRequest for its Listener. */
public interface NewbeeAdapter {
  /** Told the outcome of the adapter's request. */
  interface Listener {
  }
}
