package com.ucweb.union.ads.common.config;

import com.ucweb.union.ads.common.storage.KeyValueStore;

/** App-wide settings of the SDK, such as the load timeout "time_out" in ms. */
public class AppConfig extends KeyValueStore {
  private AppConfig() {
    super("app_config");
  }
}
