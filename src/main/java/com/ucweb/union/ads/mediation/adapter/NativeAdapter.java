package com.ucweb.union.ads.mediation.adapter;

import com.insight.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;

/** Adapter of a native ad, whose assets the app shows itself. */
public abstract class NativeAdapter extends AdAdapter {
  protected NativeAdAssets assets;

  protected NativeAdapter(String adId, AdEntry entry) {
    super(adId, entry);
  }

  public NativeAdAssets nativeAdAssets() {
    return assets;
  }
}
