package com.ucweb.union.ads.mediation.report;

/** Called with (slotId, adId) by NewbeeAd and (packageName, adid) by pegDeepLink. */
public class DeeplinkLoadReport extends StatReport {
  public DeeplinkLoadReport(String slotId, String adId) {
    super(NEWBEE);
    event.put("asid", slotId).put("ad_id", adId);
  }
}
