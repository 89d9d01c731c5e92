package com.ucweb.union.ads.common.statistic.event;

import java.util.LinkedHashMap;
import java.util.Map;

/** One statistics event: its name and key-values. */
public class StatEvent {
  public final String name;
  public final Map<String, String> values = new LinkedHashMap<>();

  public StatEvent(String name) {
    this.name = name;
  }

  public StatEvent put(String key, Object value) {
    values.put(key, String.valueOf(value));
    return this;
  }
}
