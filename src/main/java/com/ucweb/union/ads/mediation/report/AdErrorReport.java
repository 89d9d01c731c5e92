package com.ucweb.union.ads.mediation.report;

/** Called as pegAdError(code, message). */
public class AdErrorReport extends StatReport {
  public AdErrorReport(String slotId, String advertiser) {
    super(PRODUCT);
    event.put("code", slotId).put("msg", advertiser);
  }
}
