package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.request2.config.AdEntry;

public class AdFailureReport extends StatReport {
  public AdFailureReport(AdEntry entry, String packageId, String errMsg, String slotId, long end) {
    super(PRODUCT);
    entry(entry).put("pkg", packageId).put("error", errMsg).put("slot_id", slotId)
        .put("end", end);
  }
}
