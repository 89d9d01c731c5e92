package com.ucweb.union.ads.newbee;

import android.view.View;

/** Click listener for an ad's call-to-action view: an APK ad downloads at once. */
public class NewbeeClickHandler implements View.OnClickListener {
  private final NewbeeAd ad;

  public NewbeeClickHandler(NewbeeAd ad) {
    this.ad = ad;
  }

  @Override
  public void onClick(View view) {
    if (ad.adData != null) {
      ad.handleClick(ad.adData, true);
    }
  }
}
