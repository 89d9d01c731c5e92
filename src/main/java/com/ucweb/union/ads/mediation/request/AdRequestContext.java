package com.ucweb.union.ads.mediation.request;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.common.backend.BackendExecutor;
import com.ucweb.union.base.event.EventBus;

/** What a RequestLoopTask sees of its request, and how it lets the request go on or fail. */
public interface AdRequestContext {
  String getAdId();

  String getAppId();

  EventBus getEventBus();

  BackendExecutor getBackendExecutor();

  Params getParams();

  void start();

  void failWith(String error);
}
