package com.ucweb.union.ads.common.backend;

import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpException;
import com.ucweb.union.net.Response;

/** Sends backend requests and hands each its answer, or null when the send failed. */
public class BackendExecutor {
  private final HttpClient client = new HttpClient();

  /** Sends on the calling thread; returns what handleResponse returned. */
  public boolean execute(BackendRequest request) {
    Response response;
    try {
      response = client.newCall(request.buildRequest()).execute();
    } catch (HttpException e) {
      response = null;
    }
    return request.handleResponse(response);
  }
}
