package com.ucweb.union.ads.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ucweb.union.ads.ImageDownloadUtils;

/** String values kept across runs in the app's shared preferences; base of the SDK's stores. */
public class KeyValueStore {
  private final String name;

  protected KeyValueStore() {
    this("union_kv");
  }

  protected KeyValueStore(String name) {
    this.name = name;
  }

  protected SharedPreferences preferences() {
    return ImageDownloadUtils.appContext().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public String getString(String key, String defaultValue) {
    return preferences().getString(key, defaultValue);
  }

  public void putString(String key, String value) {
    preferences().edit().putString(key, value).apply();
  }

  public int getInt(String key, int defaultValue) {
    return (int) getLong(key, defaultValue);
  }

  public long getLong(String key, long defaultValue) {
    try {
      return Long.parseLong(getString(key, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
