package com.ucweb.union.ads.newbee;

import com.insight.sdk.ads.AdError;

/** What the app hears about a Newbee ad; every call comes on the main thread. */
public interface NewbeeAdListener {
  void onAdLoaded(NewbeeAd ad);

  void onAdError(NewbeeAd ad, AdError error);

  void onAdShowed(NewbeeAd ad);

  void onAdClicked(NewbeeAd ad);
}
