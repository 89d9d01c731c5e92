package com.ucweb.union.ads.newbee.request;

/** The NewbeeAdapter ImageDownloadUtils.createNewbeeAdapter makes. */
public class DefaultNewbeeAdapter implements NewbeeAdapter {
  private final NewbeeRequest request;
  private final Listener listener;

  public DefaultNewbeeAdapter(NewbeeRequest request, Listener listener) {
    this.request = request;
    this.listener = listener;
  }
}
