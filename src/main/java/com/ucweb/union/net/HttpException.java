package com.ucweb.union.net;

public class HttpException extends RuntimeException {
  public final int code;

  public HttpException(int code, Throwable cause) {
    super("http error " + code, cause);
    this.code = code;
  }
}
