package com.ucweb.union.ads.newbee.helper;

import android.net.Uri;

import com.ucweb.union.base.util.StringUtils;

/** Reports that a Newbee ad was shown. */
public final class ImpressionHelper {
  private ImpressionHelper() {
  }

  /** GETs the impression URL with the impression extra added. */
  public static void reportImpression(String impressionUrl, String impressionExtra) {
    if (StringUtils.isEmpty(impressionUrl)) {
      return;
    }
    AdClickHelper.sendTracker(Uri.parse(impressionUrl).buildUpon()
        .appendQueryParameter("impression_extra", StringUtils.emptyIfNull(impressionExtra))
        .build().toString());
  }
}
