package com.ucweb.union.ads.mediation.request2.model;

import com.ucweb.union.ads.common.storage.KeyValueStore;

/** Per-slot settings of the fetched config: the Newbee ad URL, the server's ip, the network type. */
public class ConfigStore extends KeyValueStore {
  private ConfigStore() {
    super("config_store");
  }

  public String getUrl(String slotId) {
    return getString("url_" + slotId, "");
  }

  public String getIp(String slotId) {
    return getString("ip_" + slotId, "");
  }
}
