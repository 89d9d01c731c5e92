package com.ucweb.union.ads.mediation.report;

import java.util.Map;

/** Called as pegAdError(code, message, info). */
public class AdErrorInfoReport extends StatReport {
  public AdErrorInfoReport(String slotId, String advertiser, Map<String, Object> info) {
    super(PRODUCT);
    info(info).put("code", slotId).put("msg", advertiser);
  }
}
