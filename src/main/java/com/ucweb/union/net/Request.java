package com.ucweb.union.net;

public class Request {
  public final String url;
  public final String method;
  public final RequestBody body;

  private Request(Builder builder) {
    this.url = builder.url;
    this.method = builder.method;
    this.body = builder.body;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private String url;
    private String method = "GET";
    private RequestBody body;

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder method(String method, RequestBody body) {
      this.method = method;
      this.body = body;
      return this;
    }

    public Request build() {
      return new Request(this);
    }
  }
}
