package com.ucweb.union.ads.mediation.adapter;

import com.insight.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.base.component.MainThread;

/**
 * Stand-in for the adapters of the outside ad networks (wemob, mobvista, altamobi, gd, mobpower,
 * ylmobi, hopemobi, arrkii, adxmi, avazu), whose SDKs are not part of this library: every load
 * answers "no fill", on the main thread as a network's callback would.
 */
public class NoFillAdapter extends NativeAdapter {
  public NoFillAdapter(String adId, AdEntry entry) {
    super(adId, entry);
  }

  @Override
  public void loadAd() {
    MainThread.post(new Runnable() {
      @Override
      public void run() {
        notifyError(AdError.NO_FILL);
      }
    });
  }
}
