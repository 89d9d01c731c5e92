package com.ucweb.union.ads.mediation.adapter;

import com.insight.sdk.ads.AdError;
import com.insight.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.ads.newbee.NewbeeAdListener;

import java.util.Collections;

/** Adapter of the SDK's own network ("union"): loads the entry's ad as a NewbeeAd. */
public class UnionAdapter extends NativeAdapter implements NewbeeAdListener {
  private NewbeeAd ad;

  public UnionAdapter(String adId, AdEntry entry) {
    super(adId, entry);
  }

  @Override
  public void loadAd() {
    ad = new NewbeeAd(entry, this);
    ad.load();
  }

  @Override
  public String getId() {
    return ad != null && ad.adData != null ? ad.adData.getAdId() : adId;
  }

  @Override
  public void onAdLoaded(NewbeeAd ad) {
    assets = new NativeAdAssets(ad.adData.getTitle(), ad.adData.getUlinkId(),
        Collections.singletonList(ad.adData.getIcon()));
    notifyLoaded();
  }

  @Override
  public void onAdError(NewbeeAd ad, AdError error) {
    notifyError(error);
  }

  @Override
  public void onAdShowed(NewbeeAd ad) {
  }

  @Override
  public void onAdClicked(NewbeeAd ad) {
  }
}
