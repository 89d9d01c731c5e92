package com.ucweb.union.net.http;

/** The user agent sent in ad requests: the platform's HTTP agent. */
public final class UserAgentHelper {
  private UserAgentHelper() {
  }

  public static String getUserAgent() {
    return System.getProperty("http.agent", "");
  }
}
