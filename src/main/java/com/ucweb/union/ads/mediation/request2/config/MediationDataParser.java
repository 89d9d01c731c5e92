package com.ucweb.union.ads.mediation.request2.config;

import com.ucweb.union.ads.mediation.request2.model.ConfigStore;
import com.ucweb.union.base.locator.ComponentLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/** Reads the fetched config's placements into the stores AdRequestTask reads them from. */
public class MediationDataParser {
  private static final String[] NUMBERS = {"ad_slot", "cache_num", "request_mode", "parallel_num",
      "waiting_dur", "parallel_waiting_dur", "cache_dur_union", "cache_dur_fb", "cache_dur_admob"};

  private MediationDataParser() {
  }

  /** The placement id of a custom request's product map (params 103). */
  public String parsePlacementId(Map product) {
    Object id = product == null ? null : product.get("placement_id");
    return id == null ? null : String.valueOf(id);
  }

  /** Stores each placement of data's "slots"; false when there is none. */
  public boolean parse(JSONObject data) throws JSONException {
    JSONObject slots = data == null ? null : data.optJSONObject("slots");
    if (slots == null || slots.length() == 0) {
      return false;
    }
    MediationConfig config = ComponentLocator.get(MediationConfig.class);
    ConfigStore store = ComponentLocator.get(ConfigStore.class);
    for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
      String slot = it.next();
      JSONObject placement = slots.getJSONObject(slot);
      JSONArray entries = placement.optJSONArray("entries");
      if (entries == null) {
        entries = new JSONArray();
      }
      for (int i = 0; i < entries.length(); i++) {
        JSONObject entry = entries.getJSONObject(i);
        if (!entry.has("slotId")) {
          entry.put("slotId", slot);
        }
      }
      config.putString("ad_entries_" + slot, entries.toString());
      for (String key : NUMBERS) {
        if (placement.has(key)) {
          config.putString(key + "_" + slot, placement.getString(key));
        }
      }
      config.putString("group_id_" + slot, placement.optString("group_id"));
      store.putString("type" + slot, placement.optString("type", "union"));
      store.putString("url_" + slot, placement.optString("url"));
      store.putString("ip_" + slot, placement.optString("ip"));
    }
    return true;
  }
}
