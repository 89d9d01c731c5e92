package com.ucweb.union.base.util;

import java.util.Base64;

/** Base64 text encoding of binary values. */
public final class CryptoUtils {
  private CryptoUtils() {
  }

  /** Returns the bytes of Base64 text, or null when it is not Base64. */
  public static byte[] decode(String text) {
    try {
      return Base64.getDecoder().decode(text);
    } catch (IllegalArgumentException | NullPointerException e) {
      return null;
    }
  }

  public static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }
}
