package com.ucweb.union.ads.mediation.report;

import java.util.Map;

public class RequestMediationReport extends StatReport {
  public RequestMediationReport(String slotId, String zoneId, String advertiser,
                                Map<String, Object> info) {
    super(BUSINESS);
    info(info).put("asid", slotId).put("zone_id", zoneId).put("advertiser", advertiser);
  }
}
