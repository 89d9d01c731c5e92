package com.ucweb.union.ads.common.backend;

import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

/** A request to the SDK's backend that a BackendExecutor sends and hands the answer back to. */
public interface BackendRequest {
  String getSlotId();

  String getRequestType();

  String getRequestName();

  Request buildRequest();

  /** Takes the answer, or null when none came; true when it was used. */
  boolean handleResponse(Response response);
}
