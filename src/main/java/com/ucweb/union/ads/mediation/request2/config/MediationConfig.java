package com.ucweb.union.ads.mediation.request2.config;

import com.ucweb.union.ads.common.storage.KeyValueStore;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The mediation settings of each placement, as the fetched config stored them: its entries in
 * the order they are tried, the request mode (1 one by one, 2 in parallel), the parallel number,
 * the waiting durations and the cache size.
 */
public class MediationConfig extends KeyValueStore {
  private MediationConfig() {
    super("mediation_config");
  }

  public int getCacheNum(String slot) {
    return getInt("cache_num_" + slot, 1);
  }

  public int getRequestMode(String slot) {
    return getInt("request_mode_" + slot, 1);
  }

  public int getParallelNum(String slot) {
    return getInt("parallel_num_" + slot, 1);
  }

  public long getWaitingDuration(String slot) {
    return getLong("waiting_dur_" + slot, 0L);
  }

  public long getParallelWaitingDuration(String slot) {
    return getLong("parallel_waiting_dur_" + slot, 15000L);
  }

  public long getCacheDurationUnion(String slot) {
    return getLong("cache_dur_union_" + slot, 0L);
  }

  /** A new queue of the placement's entries; empty when the config has none. */
  public Queue<AdEntry> getEntryQueue(String slot) {
    Queue<AdEntry> queue = new LinkedList<>();
    try {
      JSONArray entries = new JSONArray(getString("ad_entries_" + slot, "[]"));
      for (int i = 0; i < entries.length(); i++) {
        queue.add(new AdEntry(entries.getJSONObject(i)));
      }
    } catch (JSONException e) {
      queue.clear();
    }
    return queue;
  }
}
