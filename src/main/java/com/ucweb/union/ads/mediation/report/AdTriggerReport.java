package com.ucweb.union.ads.mediation.report;

import java.util.Map;

public class AdTriggerReport extends StatReport {
  public AdTriggerReport(String advertiser, Map<String, Object> info, String pkg, String slotId) {
    super(BUSINESS);
    info(info).put("advertiser", advertiser).put("pkg", pkg).put("asid", slotId);
  }
}
