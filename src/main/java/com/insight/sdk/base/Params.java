package com.insight.sdk.base;

import java.util.HashMap;
import java.util.Map;

/** Parameters of an ad request under int keys. */
public class Params {
  private final Map<Integer, Object> values = new HashMap<>();

  public static Object get(Params params, int key, Object defaultValue) {
    return params == null ? defaultValue : params.get(key, defaultValue);
  }

  public static boolean contains(Params params, int key) {
    return params != null && params.values.containsKey(key);
  }

  public Object get(int key) {
    return values.get(key);
  }

  public Object get(int key, Object defaultValue) {
    Object value = values.get(key);
    return value == null ? defaultValue : value;
  }

  public Params put(int key, Object value) {
    values.put(key, value);
    return this;
  }

  public Object remove(int key) {
    return values.remove(key);
  }
}
