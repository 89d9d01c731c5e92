package com.ucweb.union.ads.mediation.factory;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NoFillAdapter;
import com.ucweb.union.ads.mediation.adapter.UnionAdapter;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;

/**
 * Makes the adapter of each ad network for AdRequestTask. The SDK's own network and the direct
 * advertisers load through UnionAdapter; the outside networks through their adapters.
 */
@SuppressWarnings("unchecked")
public class AdAdapterFactory<T extends AdAdapter> {
  public T createUnionAdapter(String adId, AdEntry entry, Params params) {
    return (T) new UnionAdapter(adId, entry);
  }

  public T createAdvertiserAdapter(String adId, AdEntry entry, Params params) {
    return (T) new UnionAdapter(adId, entry);
  }

  public T createWemobAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createMobvistaAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createAltamobiAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createGdAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createMobpowerAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createYlmobiAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createHopemobiAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createArrkiiAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createAdxmiAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  public T createAvazuAdapter(String adId, AdEntry entry) {
    return outside(adId, entry);
  }

  private T outside(String adId, AdEntry entry) {
    return (T) new NoFillAdapter(adId, entry);
  }
}
