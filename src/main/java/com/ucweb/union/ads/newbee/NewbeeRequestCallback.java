package com.ucweb.union.ads.newbee;

import com.insight.sdk.ads.AdError;
import com.ucweb.union.net.Request;

import org.json.JSONArray;

/** The steps of one Newbee ad load, driven by BaseNewbeeAd.load(). */
public interface NewbeeRequestCallback {
  /** The request to POST. */
  Request buildRequest();

  /** Takes the answer's "ads" array; false = not usable. */
  boolean parseAds(JSONArray ads);

  /** Called on the main thread once the ads are parsed. */
  void onParseFinished();

  /** Called on the main thread when the load failed. */
  void onError(AdError error);
}
