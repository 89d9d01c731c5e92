package com.ucweb.union.net;

import java.nio.charset.StandardCharsets;

public class Response {
  public final int code;
  public final Body body;

  Response(int code, byte[] content) {
    this.code = code;
    this.body = new Body(content);
  }

  public boolean isSuccessful() {
    return code >= 200 && code < 300;
  }

  public static final class Body {
    private final byte[] content;

    Body(byte[] content) {
      this.content = content;
    }

    public byte[] bytes() {
      return content;
    }

    public String asString() {
      return new String(content, StandardCharsets.UTF_8);
    }
  }
}
