package com.insight.sdk.db;

import com.ucweb.union.ads.common.storage.KeyValueStore;
import com.ucweb.union.base.locator.ComponentLocator;

/** The SDK's settings: where the config is fetched from and where statistics are sent. */
public class SdkSharePref extends KeyValueStore {
  private static final String FETCH_CONFIG_URL = "fetch_config_url";
  private static final String STATS_URL = "stats_url";

  private SdkSharePref() {
    super("sdk_share_pref");
  }

  public static SdkSharePref getInstance() {
    return ComponentLocator.get(SdkSharePref.class);
  }

  public String getFetchConfigUrl() {
    return getString(FETCH_CONFIG_URL, "");
  }

  public void setFetchConfigUrl(String url) {
    putString(FETCH_CONFIG_URL, url);
  }

  public String getStatsUrl() {
    return getString(STATS_URL, "");
  }

  public void setStatsUrl(String url) {
    putString(STATS_URL, url);
  }
}
