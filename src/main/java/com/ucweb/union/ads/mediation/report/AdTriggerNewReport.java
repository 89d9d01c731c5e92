package com.ucweb.union.ads.mediation.report;

import java.util.Map;

public class AdTriggerNewReport extends StatReport {
  public AdTriggerNewReport(String slotId, Map<String, Object> info, String str) {
    super(BUSINESS);
    info(info).put("asid", slotId).put("str", str);
  }
}
