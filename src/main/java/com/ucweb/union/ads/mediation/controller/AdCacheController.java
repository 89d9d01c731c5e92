package com.ucweb.union.ads.mediation.controller;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.request2.config.MediationConfig;
import com.ucweb.union.base.locator.ComponentLocator;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loaded ads kept per placement (the slotId of the adapter's entry), oldest first. Taking an ad
 * removes it, unless it was cached to be kept (params 125).
 */
public class AdCacheController {
  private static final AdCacheController INSTANCE = new AdCacheController();

  private final Map<String, List<AdAdapter>> cache = new HashMap<>();
  private final Set<AdAdapter> kept = new HashSet<>();

  public static AdCacheController getInstance() {
    return INSTANCE;
  }

  public synchronized void cacheAdapter(AdAdapter adapter, boolean keepInCache) {
    if (adapter == null || adapter.adnEntry() == null) {
      return;
    }
    String placementId = adapter.adnEntry().getString("slotId");
    List<AdAdapter> list = cache.get(placementId);
    if (list == null) {
      list = new ArrayList<>();
      cache.put(placementId, list);
    }
    if (!list.contains(adapter)) {
      list.add(adapter);
    }
    if (keepInCache) {
      kept.add(adapter);
    }
  }

  public synchronized boolean hasCachedAd(String placementId) {
    List<AdAdapter> list = cache.get(placementId);
    return list != null && !list.isEmpty();
  }

  /** True when the placement holds as many ads as its config's cache number. */
  public synchronized boolean isCacheSufficient(String placementId) {
    List<AdAdapter> list = cache.get(placementId);
    int size = list == null ? 0 : list.size();
    return size > 0 && size >= ComponentLocator.get(MediationConfig.class).getCacheNum(placementId);
  }

  /** The oldest cached ad of the placement, left in the cache; null when none. */
  public synchronized AdAdapter getCachedAd(String placementId) {
    return hasCachedAd(placementId) ? cache.get(placementId).get(0) : null;
  }

  /** Takes the oldest cached ad of the placement: it leaves the cache unless it is kept. */
  public synchronized AdAdapter getCachedAd(String placementId, Params params) {
    AdAdapter adapter = getCachedAd(placementId);
    if (adapter != null) {
      if (!kept.contains(adapter)) {
        cache.get(placementId).remove(0);
      }
      ImageDownloadUtils.pegCacheGet(adapter, placementId);
    }
    return adapter;
  }

  /** The ids of all cached ads, so the ad server can leave them out. */
  public synchronized JSONArray getCachedAdList() {
    JSONArray ids = new JSONArray();
    for (List<AdAdapter> list : cache.values()) {
      for (AdAdapter adapter : list) {
        ids.put(adapter.getId());
      }
    }
    return ids;
  }
}
